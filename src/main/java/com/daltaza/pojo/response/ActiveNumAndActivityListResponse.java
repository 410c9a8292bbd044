/*
 * Pairs a list of ActivityPojo entries with an activeNum count on top of BaseResponse. The
 * accessors only store and return what they are given, so activeNum is 0 until set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.ActivityPojo;

import java.util.List;

/**
 * 活跃度和曝光列表
 */
public class ActiveNumAndActivityListResponse extends BaseResponse {
	private List<ActivityPojo> activityList;
	private int activeNum;
	
	public List<ActivityPojo> getActivityList() {
		return activityList;
	}
	public void setActivityList(List<ActivityPojo> activityList) {
		this.activityList = activityList;
	}
	public int getActiveNum() {
		return activeNum;
	}
	public void setActiveNum(int activeNum) {
		this.activeNum = activeNum;
	}
	
	
}
