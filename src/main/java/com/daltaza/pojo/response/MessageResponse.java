/*
 * Carries a list of MessagePojo alongside the inherited code and desc; the list is null, not
 * empty, until set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.MessagePojo;

import java.util.List;

public class MessageResponse extends BaseResponse {
	private List<MessagePojo> messageList;

	public List<MessagePojo> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<MessagePojo> messageList) {
		this.messageList = messageList;
	}
}
