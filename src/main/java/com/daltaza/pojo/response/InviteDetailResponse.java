/*
 * Wraps one InvitePojo invitation record on top of BaseResponse; it is null until set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.InvitePojo;

/**
 * 邀请详情返回对象
 */
public class InviteDetailResponse extends BaseResponse {
	private InvitePojo invite;

	public InvitePojo getInvite() {
		return invite;
	}

	public void setInvite(InvitePojo invite) {
		this.invite = invite;
	}
	
}
