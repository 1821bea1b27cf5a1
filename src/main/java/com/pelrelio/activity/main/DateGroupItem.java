/*
 * Album header row; V2MainActivity fills groupDate as yyyy-MM-dd and lastDate as the HH:mm of the
 * group's newest file.
 */
package com.pelrelio.activity.main;

import com.pelrelio.widget.adapter.ListItem;

/**
 * The header of one day in the album: the day, and the time of its newest file.
 */
class DateGroupItem implements ListItem {

	String groupDate;
	String lastDate;

	DateGroupItem(String groupDate, String lastDate) {
		this.groupDate = groupDate;
		this.lastDate = lastDate;
	}

	@Override
	public boolean isGroup() {
		return true;
	}
}
