/*
 * Holds one message between two users: from and to are UserPojo objects, content is the text and
 * time is a Date; accessors only, and all fields are null until set.
 */
package com.daltaza.pojo.entity;

import java.util.Date;

public class ChatPojo {
	private UserPojo from;
	private UserPojo to;
	private String content;
	private Date time;

	public UserPojo getFrom() {
		return from;
	}

	public void setFrom(UserPojo from) {
		this.from = from;
	}

	public UserPojo getTo() {
		return to;
	}

	public void setTo(UserPojo to) {
		this.to = to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
