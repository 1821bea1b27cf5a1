/*
 * Adapts a string array to list rows that each show a label and a check icon, with a parallel list
 * of booleans choosing which rows show the icon. Rows inflate one layout and keep their two views
 * in a ViewHolder set as the view's tag, so recycled rows skip the view lookups.
 */
package com.pelrelio.activity.device;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;

import java.util.ArrayList;

public class CheckItemAdapter extends BaseAdapter {
	private String[] items;
	private Activity context;
	/**
	 * Indexed like items, so every position that getView reads must exist here.
	 */
	private ArrayList<Boolean> checked;
	private ViewHolder holder;

	public CheckItemAdapter(String[] items, ArrayList<Boolean> checked,
			Activity context) {
		this.items = items;
		this.context = context;
		this.checked = checked;
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_device_lan_time_setting, null);
			holder = new ViewHolder();
			holder.labelView = (TextView) convertView.findViewById(R.id.tv_item);
			holder.checkIconView = (ImageView) convertView.findViewById(R.id.iv_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (items != null) {
			holder.labelView.setText(items[position]);
			// INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether a
			// row is checked or not.
			if (checked.get(position)) {
				holder.checkIconView.setVisibility(View.VISIBLE);
			} else {
				holder.checkIconView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		private TextView labelView;
		private ImageView checkIconView;
	}
}
