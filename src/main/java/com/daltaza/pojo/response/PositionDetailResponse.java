/*
 * Bundles one position with two related lists, its applications and its invitations, so one
 * response fills a position detail screen.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.ApplyPojo;
import com.daltaza.pojo.entity.InvitePojo;
import com.daltaza.pojo.entity.PositionPojo;

import java.util.List;

/**
 * 职位详情
 */
public class PositionDetailResponse extends BaseResponse {
	private PositionPojo position;
	/**
	 * Each list is set separately and stays null if the server omits it; callers should not assume
	 * either one is present.
	 */
	private List<ApplyPojo> applyList;
	private List<InvitePojo> inviteList;

	public PositionPojo getPosition() {
		return position;
	}

	public void setPosition(PositionPojo position) {
		this.position = position;
	}

	public List<ApplyPojo> getApplyList() {
		return applyList;
	}

	public void setApplyList(List<ApplyPojo> applyList) {
		this.applyList = applyList;
	}

	public List<InvitePojo> getInviteList() {
		return inviteList;
	}

	public void setInviteList(List<InvitePojo> inviteList) {
		this.inviteList = inviteList;
	}
	

}
