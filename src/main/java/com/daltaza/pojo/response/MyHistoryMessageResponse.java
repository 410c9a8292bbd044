/*
 * Returns the chat history with another user as a list of ChatPojo; chatList is package-private
 * and null until set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.ChatPojo;

import java.util.List;

/**
 * 查看跟别人的聊天记录返回对象
 */
public class MyHistoryMessageResponse extends BaseResponse {

	List<ChatPojo> chatList;

	public List<ChatPojo> getChatList() {
		return chatList;
	}

	public void setChatList(List<ChatPojo> chatList) {
		this.chatList = chatList;
	}

}
