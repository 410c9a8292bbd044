/*
 * Returns the user's own messages as a list of ChatPojo; chatList is package-private and null
 * until set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.ChatPojo;

import java.util.List;

/**
 * 查看我的消息返回对象
 */
public class ViewMyMessageResponse extends BaseResponse {
	List<ChatPojo> chatList;

	public List<ChatPojo> getChatList() {
		return chatList;
	}

	public void setChatList(List<ChatPojo> chatList) {
		this.chatList = chatList;
	}

}
