/*
 * Adapts a list of ListItems, where isGroup marks a header, into rows of two view types, so the
 * list only hands back a recycled view inflated from the same layout. getView inflates the layout
 * for the row's kind, wraps it in a ListHolder that tags itself on the view, and then calls
 * bindGroupView or bindItemView so the subclass can fill the row.
 */
package com.pelrelio.widget.pinnedSectionListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelrelio.widget.adapter.ListItem;
import com.pelrelio.widget.adapter.holder.ListHolder;

import java.util.List;

/**
 * Group headers and the items under them, each kind with its own layout. The Context comes from
 * the list the rows are made for.
 */
public abstract class PinnedSectionAdapter<T extends ListItem> extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_GROUP = 1;

	private List<T> items;
	private int itemLayout;
	private int groupLayout;
	/**
	 * Null until the first getView, then taken again from the parent on each call.
	 */
	private Context context;

	public PinnedSectionAdapter(List<T> items, int itemLayout, int groupLayout) {
		this.items = items;
		this.itemLayout = itemLayout;
		this.groupLayout = groupLayout;
	}

	public abstract void bindItemView(ListHolder holder, T data);

	public abstract void bindGroupView(ListHolder holder, T data);

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// This must match the two type codes above, which lie in 0..1 as BaseAdapter requires.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isGroup() ? TYPE_GROUP : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		context = parent.getContext();
		T data = getItem(position);
		ListHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(data.isGroup() ? groupLayout : itemLayout,
					parent, false);
			holder = new ListHolder(convertView);
		} else {
			// A recycled view of the same type already has its holder as its tag, set by
			// ListHolder's constructor.
			holder = (ListHolder) convertView.getTag();
		}
		if (data.isGroup()) {
			bindGroupView(holder, data);
		} else {
			bindItemView(holder, data);
		}
		return convertView;
	}
}
