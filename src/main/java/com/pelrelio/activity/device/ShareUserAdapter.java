/*
 * Adapts the activity's list of shared users to rows, each showing a formatted user name. Rows
 * keep their views in a ShareUserViewHolder stored as the view's tag. Because the list is held by
 * reference, the owner changes it and then calls notifyDataSetChanged to redraw.
 */
package com.pelrelio.activity.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.utils.StringUtil;

import java.util.List;

/**
 * 设备分享用户Adapter
 */
public class ShareUserAdapter extends BaseAdapter {
	private List<XmSharedUserInfo> users;

	private ShareUserViewHolder holder;

	private BaseActivity activity;

	public ShareUserAdapter(List<XmSharedUserInfo> users, BaseActivity activity) {
		this.users = users;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a position.
		return null == users ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_share_user_info_list, null);
			holder = new ShareUserViewHolder(convertView);
		} else {
			holder = (ShareUserViewHolder) convertView.getTag();
		}

		// position is below users.size(), the count that getCount reported.
		XmSharedUserInfo user = users.get(position);
		holder.user = user;
		if (user != null) {
			holder.accountView.setText(StringUtil.formatAccount(user.getUsername()));
		}
		return convertView;
	}

	class ShareUserViewHolder {
		private TextView accountView;
		private ImageView deleteCheckView;
		private Object user;

		public ShareUserViewHolder(View convertView) {
			accountView = (TextView) convertView
					.findViewById(R.id.tv_user_account);
			deleteCheckView = (ImageView) convertView
					.findViewById(R.id.delete_check);
			// Setting the tag here is what lets getView recover the holder from a recycled view.
			convertView.setTag(this);
		}
	}
}
