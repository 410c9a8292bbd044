/*
 * Flags whether new messages exist; the flag is false until setHasNewMessage is called.
 */
package com.daltaza.pojo.response;

/**
 * 有新消息
 */
public class HasNewMessageResponse extends BaseResponse {
	private boolean hasNewMessage;

	public boolean isHasNewMessage() {
		return hasNewMessage;
	}

	public void setHasNewMessage(boolean hasNewMessage) {
		this.hasNewMessage = hasNewMessage;
	}

	

	
}
