/*
 * Returns the positions a boss owns as a list of PositionPojo on top of BaseResponse; the list is
 * null until set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.PositionPojo;

import java.util.List;

/**
 * BOSS查看名下职位返回对象
 */
public class PositionListResponse extends BaseResponse {
	private List<PositionPojo> positionList;

	public List<PositionPojo> getPositionList() {
		return positionList;
	}

	public void setPositionList(List<PositionPojo> positionList) {
		this.positionList = positionList;
	}

}
