/*
 * Value object for one scheduled session, built by JSonParser.getSessions with every field set
 * once in the constructor. Its start and end come from "yyyy-MM-dd HH:mm" strings parsed in the
 * default time zone. The speaker ids refer to people by their id, and the category id is a key
 * into the SparseArray of ColorCategory that the parser builds.
 */
package com.talnomex.conference.model;

import java.util.Date;
import java.util.List;

public class Session {

	private int id, categoryId;
	private String title, subtitle, address;
	private Date startDate, endDate;
	/**
	 * The parser creates a fresh list for each session, so sessions never share one; a session
	 * whose "speakers" array is empty gets an empty list.
	 */
	private List<Integer> speakersIds;

	public Session(int id, String title, String subtitle, String address, int categoryId,
			Date startDate, Date endDate, List<Integer> speakersIds) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.address = address;
		this.categoryId = categoryId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.speakersIds = speakersIds;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getAddress() {
		return address;
	}

	/** A negative id means that the session has no category. */
	public int getCategoryId() {
		return categoryId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	/** The speakers' ids in the order the session lists them. */
	public List<Integer> getSpeakersIds() {
		return speakersIds;
	}
}
