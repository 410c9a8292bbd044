/*
 * Returns a user's resumes as a list of ResumePojo on top of BaseResponse, and is also
 * Serializable; the list is null until set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.ResumePojo;

import java.io.Serializable;
import java.util.List;

/**
 * 用户查看简历列表返回对象
 */
public class EmployeeResumeListResponse extends BaseResponse implements
		Serializable {
	private List<ResumePojo> resumeList;

	public List<ResumePojo> getResumeList() {
		return resumeList;
	}

	public void setResumeList(List<ResumePojo> resumeList) {
		this.resumeList = resumeList;
	}

}
