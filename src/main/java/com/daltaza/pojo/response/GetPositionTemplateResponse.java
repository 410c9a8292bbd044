/*
 * Holds one PositionTemplatePojo, not a list, in the positionTemplates field, plus the
 * BaseResponse fields. The class is also Serializable.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.PositionTemplatePojo;

import java.io.Serializable;

/**
 * 获取自定义职位模版
 */
public class GetPositionTemplateResponse extends BaseResponse implements
		Serializable {
	private PositionTemplatePojo positionTemplates;

	public PositionTemplatePojo getPositionTemplates() {
		return positionTemplates;
	}

	public void setPositionTemplates(PositionTemplatePojo positionTemplates) {
		this.positionTemplates = positionTemplates;
	}
}
