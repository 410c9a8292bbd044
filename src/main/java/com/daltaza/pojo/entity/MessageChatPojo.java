/*
 * Flat message summary: name, headImage and message strings and a Date chatDate, stored directly
 * rather than through a nested UserPojo as ChatPojo does; plain accessors, no logic.
 */
package com.daltaza.pojo.entity;

import java.util.Date;

public class MessageChatPojo {
	private String name;
	private String headImage;
	private String message;
	private Date chatDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getChatDate() {
		return chatDate;
	}

	public void setChatDate(Date chatDate) {
		this.chatDate = chatDate;
	}
}
