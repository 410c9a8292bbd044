/*
 * Returns the available position types as a list of PositionTypePojo on top of BaseResponse; the
 * list is null until set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.PositionTypePojo;

import java.util.List;

/**
 * 职位类型查询返回对象
 */
public class GetPositionTypesResponse extends BaseResponse {
	private List<PositionTypePojo> positionTypes;

	public List<PositionTypePojo> getPositionTypes() {
		return positionTypes;
	}

	public void setPositionTypes(List<PositionTypePojo> positionTypes) {
		this.positionTypes = positionTypes;
	}
	
	

}
