/*
 * Display data for a system message: ice type, ice reason, ice date and the talent's nickname.
 * Here iceType is a String, while CompanyPojo holds its iceType as an Integer, so moving a value
 * between them needs a parse or a conversion.
 */
package com.daltaza.pojo.entity;

import java.io.Serializable;
import java.util.Date;

public class MessageSystemPojo implements Serializable{
	private String iceType;
	private String iceReason;
	private Date iceDate;
	private String nickName;//人才名称

	public String getIceType() {
		return iceType;
	}
	public void setIceType(String iceType) {
		this.iceType = iceType;
	}
	public String getIceReason() {
		return iceReason;
	}
	public void setIceReason(String iceReason) {
		this.iceReason = iceReason;
	}
	public Date getIceDate() {
		return iceDate;
	}
	public void setIceDate(Date iceDate) {
		this.iceDate = iceDate;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	 

}
