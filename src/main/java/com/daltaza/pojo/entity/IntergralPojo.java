/*
 * An entry holding a creation time kept as a plain string, an integral value, and the ProblemPojo
 * and AnswerPojo it relates to.
 */
package com.daltaza.pojo.entity;

import java.io.Serializable;

public class IntergralPojo implements Serializable{
	private static final long serialVersionUID = 4461070902335071630L;

	private String createTime;
	/**
	 * A primitive long, so it reads as 0 rather than null when never set.
	 */
	private long integral;
	private ProblemPojo problem;
	private AnswerPojo answer;

	public AnswerPojo getAnswer() {
		return answer;
	}

	public void setAnswer(AnswerPojo answer) {
		this.answer = answer;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public long getIntegral() {
		return integral;
	}

	public void setIntegral(long integral) {
		this.integral = integral;
	}

	public ProblemPojo getProblem() {
		return problem;
	}

	public void setProblem(ProblemPojo problem) {
		this.problem = problem;
	}

}
