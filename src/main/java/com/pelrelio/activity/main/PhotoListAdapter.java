/*
 * Feeds a pinned-section list that mixes date headers with photo and video entries. bindGroupView
 * fills DateGroupItem headers, and bindItemView fills PhotoItem rows: it picks the image source
 * from the video and locked flags and sets the check icon from checkMode and the item's selection.
 * When an unlocked video has no cached thumbnail, ThumbnailDecoder creates one from the video and
 * saves it under the current user's thumbnail directory, where later binds find it through
 * PathUtil.findVideoThumbnail. Both bind methods ignore items of any other ListItem type.
 */
package com.pelrelio.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.myutil.image.BitmapDecoder;
import com.pelrelio.myutil.image.ImageLoader;
import com.pelrelio.myutil.log.Logger;
import com.pelrelio.myutil.storage.PathUtil;
import com.pelrelio.widget.adapter.ListItem;
import com.pelrelio.widget.adapter.holder.ListHolder;
import com.pelrelio.widget.pinnedSectionListView.PinnedSectionAdapter;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.utils.BitmapUtil;
import com.nordaren.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoListAdapter extends PinnedSectionAdapter<ListItem> {

	/**
	 * Read on each bind; a change shows only after the list redraws.
	 */
	private boolean checkMode = false;

	/**
	 * Kept as a field because the loader receives only a weak reference to it.
	 */
	ThumbnailDecoder thumbnailDecoder = new ThumbnailDecoder();

	/**
	 * Passes the photo item layout and the date group layout to the pinned-section base.
	 */
	PhotoListAdapter(List<ListItem> mItems) {
		super(mItems, R.layout.item_photo, R.layout.item_date_group);
	}

	@Override
	public void bindItemView(ListHolder holder, ListItem data) {
		if (data instanceof PhotoItem) {
			PhotoItem item = (PhotoItem) data;
			TextView tv = (TextView) holder.getView(R.id.tv_photo_count_str);
			ImageView imgV = (ImageView) holder.getView(R.id.lay_pic_vid);
			ImageView picOrVid = (ImageView) holder.getView(R.id.pic_video);
			ImageView picLock = (ImageView) holder.getView(R.id.pic_lock);
			ImageView checkIcon = (ImageView) holder.getView(R.id.iv_check);
			// photoCount is formatted into the total_photos_str template.
			if (tv != null) {
				tv.setText("" + String.format(getContext()
						.getString(R.string.total_photos_str), item.photoCount));
			}

			if (StringUtil.isNotEmpty(item.picPath)) {
				File file = new File(item.picPath);
				if (file != null) {
					// Unlocked videos load a cached thumbnail found by file name and user id;
					// without one, ThumbnailDecoder creates it from the video. If there is no
					// current account, nothing is loaded into the image view.
					if (item.isVideo & !item.isLocked) {
						// 普通图片视频
						XmAccount account = XmSystemProvider.getSystem()
								.xmGetCurAccount();
						if (account != null) {
							// 找缩略图
							String videoPic = PathUtil.findVideoThumbnail(file
									.getName(), account.getmUserId());
							if (TextUtils.isEmpty(videoPic)) {
								// 没有缩略图？重新获取
								picOrVid.setVisibility(View.VISIBLE);
								picLock.setVisibility(View.GONE);
								ImageLoader.with(getContext())
										.loadWithDecoder(new WeakReference<BitmapDecoder>(thumbnailDecoder),
												item.picPath, item.picPath).centerCrop()
										.into(imgV);
							} else {
								picOrVid.setVisibility(View.VISIBLE);
								picLock.setVisibility(View.GONE);
								ImageLoader.with(getContext())
										.loadFile(new File(videoPic))
										.centerCrop().into(imgV);
							}
						}
					} else if (item.isVideo & item.isLocked) {
						// 是视频，但不能播放
						picOrVid.setVisibility(View.VISIBLE);
						picLock.setVisibility(View.VISIBLE);
						ImageLoader.with(getContext())
								.loadFile(file).centerCrop().into(imgV);
					} else {
						picOrVid.setVisibility(View.GONE);
						picLock.setVisibility(View.GONE);
						// 是图片
						ImageLoader.with(getContext())
								.loadFile(file).centerCrop().into(imgV);
					}
				}
			} else {
				picOrVid.setVisibility(View.GONE);
				picLock.setVisibility(View.GONE);
				// 如果pic路径无效需要设置一张默认图
				ImageLoader.with(getContext())
						.loadResource(R.drawable.camera_offline_default)
						.into(imgV);
			}

			// 是否设置checkMode,如果是默认显示箭头，checkMode显示checkBox
			if (checkMode) {
				checkIcon.setImageResource(R.drawable.nocheck);
			} else {
				checkIcon.setImageResource(R.drawable.alarm_next);
			}
			// 如果已经选择选项将显示选中图标
			if (item.isSelected()) {
				checkIcon.setImageResource(R.drawable.checked);
			}
		}
	}

	public void setCheckMode(boolean mode) {
		this.checkMode = mode;
	}

	public boolean getCheckMode() {
		return this.checkMode;
	}

	@Override
	public void bindGroupView(ListHolder holder, ListItem data) {
		// Logged and skipped instead of throwing when the holder or the data is null.
		if (holder == null) {
			Logger.log("PhotoList adapter onlayoutGroup:viewHolder==null!!!!");
			return;
		}
		if (data == null) {
			Logger.log("PhotoList adapter onlayoutGroup:data==null!!!!");
			return;
		}
		if (data instanceof DateGroupItem) {
			DateGroupItem item = (DateGroupItem) data;
			TextView tv_date = (TextView) holder
					.getView(R.id.tv_group_date);
			TextView tv_last_date = (TextView) holder
					.getView(R.id.tv_last_date);
			if (tv_date != null) {
				tv_date.setText(item.groupDate);
			}
			if (tv_last_date != null) {
				tv_last_date.setText(item.lastDate);
			}
		}
	}

	/**
	 * Returns null when the file at param[0] is missing or no account is current; otherwise it
	 * decodes the existing thumbnail, or creates one from the video and saves it.
	 */
	private static class ThumbnailDecoder implements BitmapDecoder {

		@Override
		public Bitmap decode(Object... param) {
			String raw = (String) param[0];
			Bitmap answer = null;
			File file = new File(raw);
			if (file != null && file.exists()) {
				XmAccount account = XmSystemProvider
						.getSystem().xmGetCurAccount();
				if (account == null) {
					return null;
				}
				String videoThumbnail = PathUtil.findVideoThumbnail(
						file.getName(), account.getmUserId());
				if (TextUtils.isEmpty(videoThumbnail)) {
					// 没有缩略图？
					answer = BitmapUtil.createVideoThumbnail(raw);
					if (answer != null) {
						// Saved as '<user thumbnail dir>/<name before the first dot>.jpg', so
						// 'clip.2.mp4' is saved as 'clip.jpg'; saving only happens when a
						// thumbnail was created.
						BitmapUtil.saveBitmap(
								answer,PathUtil.getUserThumbnailDir(account.getmUserId())
										+ File.separator
										+ file.getName()
												.split("\\.")[0]
										+ ".jpg");
					}
				} else {
					answer = BitmapFactory
							.decodeFile(videoThumbnail);
				}
			}
			return answer;
		}

	}

}
