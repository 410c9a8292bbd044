/*
 * Display data for an apply message: the talent's nickname, the apply date and the position name.
 * Unlike the annotated dates elsewhere, applyDate carries no JSON format.
 */
package com.daltaza.pojo.entity;

import java.io.Serializable;
import java.util.Date;

public class MessageApplyPojo implements Serializable{
	private String nickName;//人才名称
	private Date applyDate;
	private String positionName;//岗位名称
	 
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public Date getApplyDate() {
		return applyDate;
	}
	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}
	public String getPositionName() {
		return positionName;
	}
	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}
}
