/*
 * Serializable holder of content, a String createTime and answerNum; NoteDetailResponse pairs one
 * of these with its list of AnswerPojo objects.
 */
package com.daltaza.pojo.entity;

import java.io.Serializable;

public class ProblemPojo implements Serializable {
	private String content;
	private String createTime;
	private Integer answerNum;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Integer getAnswerNum() {
		return answerNum;
	}

	public void setAnswerNum(Integer answerNum) {
		this.answerNum = answerNum;
	}
}
