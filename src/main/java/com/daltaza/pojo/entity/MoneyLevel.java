/*
 * Holds a level and a label, set only by the constructor.
 */
package com.daltaza.pojo.entity;

public class MoneyLevel {
	private String level;
	private String label;

	public MoneyLevel(String level, String label) {
		this.level = level;
		this.label = label;
	}
}
