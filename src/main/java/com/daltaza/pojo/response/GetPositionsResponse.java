/*
 * Returns a list of PositionPojo entries on top of BaseResponse; the positions list is null until
 * set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.PositionPojo;

import java.util.List;

/**
 * 职位列表返回对象
 */
public class GetPositionsResponse extends BaseResponse {
	private List<PositionPojo> positions;

	public List<PositionPojo> getPositions() {
		return positions;
	}

	public void setPositions(List<PositionPojo> positions) {
		this.positions = positions;
	}
	
	
}
