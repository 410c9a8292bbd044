/*
 * Returns the applications a boss views as a list of ApplyPojo on top of BaseResponse; the list is
 * null until set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.ApplyPojo;

import java.util.List;

/**
 * BOSS查看申请简历
 */
public class EmployeeApplyListResponse extends BaseResponse {
	private List<ApplyPojo> applyList;

	public List<ApplyPojo> getApplyList() {
		return applyList;
	}

	public void setApplyList(List<ApplyPojo> applyList) {
		this.applyList = applyList;
	}
}
