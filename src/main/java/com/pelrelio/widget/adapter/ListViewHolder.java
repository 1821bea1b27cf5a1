/*
 * Caches a row's child views by id. The constructor tags the row with the holder, which is how
 * ItemListAdapter gets it back when the row is reused.
 */
package com.pelrelio.widget.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * One row of an ItemListAdapter: the row view, and its child views found once by id.
 */
public class ListViewHolder {

	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();

	public ListViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	public View getConvertView() {
		return convertView;
	}

	public View getView(int id) {
		// The first lookup of an id searches the row and later ones hit the cache. A missing id is
		// searched again each time, since the stored value is null.
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return view;
	}
}
