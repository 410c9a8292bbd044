/*
 * Pairs an Integer id with a positionType string through plain getters and setters, with no other
 * logic.
 */
package com.daltaza.pojo.entity;

public class PositionTypePojo {
	private Integer id;
	private String positionType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPositionType() {
		return positionType;
	}

	public void setPositionType(String positionType) {
		this.positionType = positionType;
	}
}
