/*
 * Holds one page of ActivityPojo entries on top of BaseResponse; ActivityActivity parses both its
 * first load and later pages into this type.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.ActivityPojo;

import java.util.List;

/**
 * 曝光机会列表返回对象
 */
public class ActivityListResponse extends BaseResponse {
	private List<ActivityPojo> activityList;

	public List<ActivityPojo> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<ActivityPojo> activityList) {
		this.activityList = activityList;
	}
	
	
}
