/*
 * Returns a points history as a list of IntergralPojo entries, plus a single total, on top of
 * BaseResponse.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.IntergralPojo;

import java.util.List;

/**
 * 积分详情
 */
public class IntergralResponse extends BaseResponse {
	private List<IntergralPojo> detailList;
	/**
	 * Stored as a long and 0 until set; nothing here derives it from detailList.
	 */
	private long total;
	
	public List<IntergralPojo> getDetailList() {
		return detailList;
	}
	public void setDetailList(List<IntergralPojo> detailList) {
		this.detailList = detailList;
	}
	public long getTotal() {
		return total;
	}
	public void setTotal(long total) {
		this.total = total;
	}
	

}
