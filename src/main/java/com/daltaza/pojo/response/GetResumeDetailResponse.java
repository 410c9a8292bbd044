/*
 * Wraps one ResumePojo for a resume detail view on top of BaseResponse, and is also Serializable.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.ResumePojo;

import java.io.Serializable;

/**
 * 查看简历详情返回对象
 */
public class GetResumeDetailResponse extends BaseResponse implements
		Serializable {
	private ResumePojo resume;

	public ResumePojo getResume() {
		return resume;
	}

	public void setResume(ResumePojo resume) {
		this.resume = resume;
	}
	
}
