/*
 * Value object for one entry of a people list, with every field set once in the constructor and
 * only read afterwards. JSonParser.getPeople builds these from server JSON and the data file
 * alike. Code that walks a people list tells headers from people by isCategory, and compares
 * getType against the three constants below.
 */
package com.talnomex.conference.model;

import java.util.List;

/**
 * A speaker or attendee of the event. A category entry stands for a section header in the people
 * list; its header text is the first name.
 */
public class Person {

	/**
	 * Values of type; JSonParser falls back to PersonTypeAttendee when an entry has no "type".
	 */
	public static final int PersonTypeAttendee = 1;
	public static final int PersonTypeSpeaker = 2;
	public static final int PersonTypeSpeakerFeatured = 3;

	/**
	 * id is -1 and imageTimestamp is 0 when the parsed entry lacks them; ProfileTest sees
	 * imageTimestamp passed to the conversation screen as "image_timestamp".
	 */
	private int id, type, imageTimestamp;
	private String firstName, lastName, desc, position, company, email, phone;
	/**
	 * Never null when JSonParser builds the person: an entry without "tags" gets an empty list.
	 */
	private List<String> tags;
	/**
	 * ProfileTest shows privateMsgPublic deciding whether a profile offers the private-message
	 * button.
	 */
	private boolean privateMsgPublic, category;

	public Person(int id, String firstName, String lastName, String desc, String position,
			String company, String email, String phone, int type, int imageTimestamp,
			List<String> tags, boolean privateMsgPublic, boolean category) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.desc = desc;
		this.position = position;
		this.company = company;
		this.email = email;
		this.phone = phone;
		this.type = type;
		this.imageTimestamp = imageTimestamp;
		this.tags = tags;
		this.privateMsgPublic = privateMsgPublic;
		this.category = category;
	}

	public int getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getDesc() {
		return desc;
	}

	public String getPosition() {
		return position;
	}

	public String getCompany() {
		return company;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public int getType() {
		return type;
	}

	public int getImageTimestamp() {
		return imageTimestamp;
	}

	public List<String> getTags() {
		return tags;
	}

	public boolean isPrivateMsgPublic() {
		return privateMsgPublic;
	}

	public boolean isCategory() {
		return category;
	}
}
