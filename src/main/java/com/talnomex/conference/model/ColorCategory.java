/*
 * Holds a category name and an Android colour int, both set once in the constructor.
 * JSonParser.getCategories builds it from the data's colour string.
 */
package com.talnomex.conference.model;

/** A session category of the event: its name and the colour that marks it. */
public class ColorCategory {

	private String name;
	private int color;

	public ColorCategory(String name, int color) {
		this.name = name;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public int getColor() {
		return color;
	}
}
