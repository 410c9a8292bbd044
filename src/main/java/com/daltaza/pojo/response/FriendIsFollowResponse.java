/*
 * Reports whether a friend is followed as an int flag, which is 0 until set.
 */
package com.daltaza.pojo.response;

/**
 * 判断好友是否关注
 */
public class FriendIsFollowResponse extends BaseResponse {
	private int isFollow;

	public int isFollow() {
		return isFollow;
	}

	public void setFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	
}
