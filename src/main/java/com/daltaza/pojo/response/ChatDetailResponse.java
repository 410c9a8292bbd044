/*
 * Carries one ChatPojo record, null until set, together with the inherited BaseResponse fields.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.ChatPojo;

/**
 * CHAT表返回对象
 */
public class ChatDetailResponse extends BaseResponse {
	private ChatPojo chat;

	public ChatPojo getChat() {
		return chat;
	}

	public void setChat(ChatPojo chat) {
		this.chat = chat;
	}

}
