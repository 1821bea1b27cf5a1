/*
 * Wraps a row view for reuse: the constructor stores the holder as the view's tag, so an adapter
 * can take the holder back from a recycled view.
 */
package com.pelrelio.widget.adapter.holder;

import android.view.View;

/**
 * A row of a sectioned list; getView gives null for an id the row's layout lacks.
 */
public class ListHolder {

	private final View convertView;

	public ListHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	public View getView(int id) {
		return convertView.findViewById(id);
	}
}
