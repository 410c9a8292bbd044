/*
 * Plain data holder with no logic: name, image and description strings plus a Date creation time,
 * each read and written through its own getter and setter and null until set.
 */
package com.daltaza.pojo.entity;

import java.util.Date;

public class ActivityPojo {
	private String name;
	private String image;
	private String description;
	private Date createTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
