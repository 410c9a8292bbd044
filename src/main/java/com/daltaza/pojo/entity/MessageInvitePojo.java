/*
 * Display data for an invite message: the company name at the time of the invite, the invite date
 * and the position name, with plain accessors and no checks.
 */
package com.daltaza.pojo.entity;

import java.io.Serializable;
import java.util.Date;

public class MessageInvitePojo implements Serializable{
	private String companyName;//邀请时的单位
	 
	private Date inviteDate;
	private String positionName;//岗位名称
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	 
	public Date getInviteDate() {
		return inviteDate;
	}
	public void setInviteDate(Date inviteDate) {
		this.inviteDate = inviteDate;
	}
	public String getPositionName() {
		return positionName;
	}
	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}
}
