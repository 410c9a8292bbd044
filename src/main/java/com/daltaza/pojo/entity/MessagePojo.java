/*
 * Four-field holder of the Integers id, messageId and isRead plus a summary string;
 * MessageResponse carries a list of these. Boxed Integers stay null until set, so unboxing an
 * unset one throws.
 */
package com.daltaza.pojo.entity;

public class MessagePojo {
	private Integer id;
	private Integer messageId;
	private String summary;
	private Integer isRead;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getMessageId() {
		return messageId;
	}

	public void setMessageId(Integer messageId) {
		this.messageId = messageId;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Integer getIsRead() {
		return isRead;
	}

	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}
}
