/*
 * Returns the user's friends as a list of UserPojo on top of BaseResponse; the list is null until
 * set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.UserPojo;

import java.util.List;

/**
 * 好友列表
 */
public class FriendListResponse extends BaseResponse {
	private List<UserPojo> friendList;
	
	public List<UserPojo> getFriendList() {
		return friendList;
	}

	public void setFriendList(List<UserPojo> friendList) {
		this.friendList = friendList;
	}
	
	
}
