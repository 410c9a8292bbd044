/*
 * Returns a list of NotePojo entries for a note listing on top of BaseResponse; the list is null
 * until set.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.NotePojo;

import java.util.List;

/**
 * 获取留言列表response封装pojo对象
 */
public class NoteListResponse extends BaseResponse {
	private List<NotePojo> list;

	public List<NotePojo> getList() {
		return list;
	}

	public void setList(List<NotePojo> list) {
		this.list = list;
	}

	
}
