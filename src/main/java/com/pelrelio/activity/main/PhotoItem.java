/*
 * Album file row holding its path and video flag; photoCount is the number of files in its day's
 * group, the same for every row of that day.
 */
package com.pelrelio.activity.main;

import com.pelrelio.widget.adapter.ListItem;

/**
 * A picture or video file of the album, under its day's DateGroupItem.
 */
class PhotoItem implements ListItem {

	int photoCount;
	String picPath;
	boolean isVideo;
	boolean isLocked;
	private boolean selected;

	PhotoItem(String picPath, boolean isVideo, int photoCount) {
		this.picPath = picPath;
		this.isVideo = isVideo;
		this.photoCount = photoCount;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean isGroup() {
		return false;
	}
}
