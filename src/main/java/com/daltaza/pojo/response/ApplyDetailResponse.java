/*
 * Wraps a single ApplyPojo application record alongside the inherited BaseResponse fields; it is
 * null until set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.ApplyPojo;

/**
 * 申请详情
 */
public class ApplyDetailResponse extends BaseResponse {
	private ApplyPojo apply;

	public ApplyPojo getApply() {
		return apply;
	}

	public void setApply(ApplyPojo apply) {
		this.apply = apply;
	}
	
	
}
