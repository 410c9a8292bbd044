/*
 * Carries the result of a search, which may hold resumes, positions or both, on top of
 * BaseResponse, and is also Serializable.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.entity.ResumePojo;

import java.io.Serializable;
import java.util.List;

/**
 * 查询后返回对象
 */
public class QueryResponse extends BaseResponse implements Serializable {
	/**
	 * The two lists are independent and each stays null unless set, so callers should check the
	 * one they need.
	 */
	private List<ResumePojo> resumeList;
	private List<PositionPojo> positionList;

	public List<ResumePojo> getResumeList() {
		return resumeList;
	}

	public void setResumeList(List<ResumePojo> resumeList) {
		this.resumeList = resumeList;
	}

	public List<PositionPojo> getPositionList() {
		return positionList;
	}

	public void setPositionList(List<PositionPojo> positionList) {
		this.positionList = positionList;
	}

}
