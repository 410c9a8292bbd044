/*
 * Combines one user's profile with that user's work history on top of BaseResponse, so a single
 * response fills a talent detail screen.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.UserPojo;
import com.daltaza.pojo.entity.WorkExperiencePojo;

import java.util.List;

/**
 * 人才详情
 */
public class EmployeeDetailResponse extends BaseResponse {
	private UserPojo user;
	/**
	 * Null until set; the accessors hand back this same list reference.
	 */
	private List<WorkExperiencePojo> workExperienceList;

	public UserPojo getUser() {
		return user;
	}

	public void setUser(UserPojo user) {
		this.user = user;
	}

	public List<WorkExperiencePojo> getWorkExperienceList() {
		return workExperienceList;
	}

	public void setWorkExperienceList(List<WorkExperiencePojo> workExperienceList) {
		this.workExperienceList = workExperienceList;
	}
	
	
}
