/*
 * An invitation that links an employee, the inviting boss and a position with the invite date; the
 * accessors do no checks, so any field may be null.
 */
package com.daltaza.pojo.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class InvitePojo {
	 
	 private Integer id;
	 private UserPojo employee;
	 private UserPojo boss;
	 private PositionPojo position;
	 /**
	  * fastjson formats this date as "yyyy-MM-dd", which drops the time of day in JSON.
	  */
	 @JSONField(format="yyyy-MM-dd")
	 private Date inviteTime;
	 
	public Date getInviteTime() {
		return inviteTime;
	}

	public void setInviteTime(Date inviteTime) {
		this.inviteTime = inviteTime;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public UserPojo getEmployee() {
		return employee;
	}

	public void setEmployee(UserPojo employee) {
		this.employee = employee;
	}

	public UserPojo getBoss() {
		return boss;
	}

	public void setBoss(UserPojo boss) {
		this.boss = boss;
	}

	public PositionPojo getPosition() {
		return position;
	}

	public void setPosition(PositionPojo position) {
		this.position = position;
	}
	
}
