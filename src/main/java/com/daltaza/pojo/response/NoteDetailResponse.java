/*
 * Pairs one ProblemPojo with a list of AnswerPojo objects plus the inherited code and desc; both
 * fields start null and change only through the setters.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.AnswerPojo;
import com.daltaza.pojo.entity.ProblemPojo;

import java.util.List;

public class NoteDetailResponse extends BaseResponse {
	private ProblemPojo problem;
	private List<AnswerPojo> answerList;

	public ProblemPojo getProblem() {
		return problem;
	}

	public void setProblem(ProblemPojo problem) {
		this.problem = problem;
	}

	public List<AnswerPojo> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<AnswerPojo> answerList) {
		this.answerList = answerList;
	}
}
