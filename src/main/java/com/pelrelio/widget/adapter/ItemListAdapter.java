/*
 * Base adapter that inflates one row layout and pairs each new row with a ListViewHolder kept in
 * the row's tag. When the list recycles a row, both are reused, so subclasses only bind data.
 */
package com.pelrelio.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list whose rows all use one layout; subclasses fill a row in bindView.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

	protected Context context;
	private List<T> datas;
	private int layoutRes;

	public ItemListAdapter(Context context, List<T> datas, int layoutRes) {
		this.context = context;
		this.datas = datas;
		this.layoutRes = layoutRes;
	}

	public abstract void bindView(ListViewHolder holder, T data, int position);

	@Override
	public int getCount() {
		// A null list shows as no rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
			holder = new ListViewHolder(convertView);
		} else {
			// A recycled row carries the holder that ListViewHolder's constructor set as its tag,
			// so its ids are not looked up again.
			holder = (ListViewHolder) convertView.getTag();
		}
		// bindView runs for new and recycled rows alike, so it must set every view it uses, or old
		// values stay.
		bindView(holder, getItem(position), position);
		return convertView;
	}
}
