/*
 * Links one PositionPojo and one ResumePojo with a Date applyTime; it has only accessors and no
 * logic, and unlike both linked types it does not implement Serializable.
 */
package com.daltaza.pojo.entity;

import java.util.Date;

public class ApplyPojo {
	private Date applyTime;
	private PositionPojo position;
	private ResumePojo resume;

	public Date getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(Date applyTime) {
		this.applyTime = applyTime;
	}

	public PositionPojo getPosition() {
		return position;
	}

	public void setPosition(PositionPojo position) {
		this.position = position;
	}

	public ResumePojo getResume() {
		return resume;
	}

	public void setResume(ResumePojo resume) {
		this.resume = resume;
	}
}
