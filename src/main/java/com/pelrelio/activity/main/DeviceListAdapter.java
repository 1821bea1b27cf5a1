/*
 * Binds each CameraInfo to a device row: the name (split into device and sharer for shared
 * devices), online state, thumbnail, a guide overlay for shake-type devices, the alarm switch and
 * action buttons whose taps go to a DeviceActionListener. bindView also records which row view
 * last showed which position, and findViewByPosition reads that record back. Home mode hides the
 * share and alarm views and keeps the setting action for offline devices, which otherwise get a
 * reset action. Feature and server checks ask XmSystemProvider's system at bind time, so their
 * answers can change between binds.
 */
package com.pelrelio.activity.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.model.CameraInfo;
import com.pelrelio.myutil.image.BitmapDecoder;
import com.pelrelio.myutil.image.ImageLoader;
import com.pelrelio.myutil.storage.PathUtil;
import com.pelrelio.widget.adapter.ItemListAdapter;
import com.pelrelio.widget.adapter.ListViewHolder;
import com.pelrelio.widget.img.RoundImgView;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.utils.BitmapUtil;
import com.nordaren.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends ItemListAdapter<CameraInfo> {
	/**
	 * Receives every button tap; the shake, delete, share, setting and play handlers call it
	 * without a null check, so it must be set before rows can be tapped.
	 */
	private DeviceActionListener listener;

	/**
	 * When true, offline devices keep the setting icon and action, and the share and alarm views
	 * are hidden.
	 */
	private boolean inHomeMode;
	/**
	 * Root passed to PathUtil.getCameraThumbnailDir to locate each camera's shake guide image.
	 */
	private String thumbnailRoot;

	/**
	 * Row view to the position it was last bound to; a recycled view's entry is overwritten, so
	 * each view holds one position.
	 */
	HashMap<View, Integer> viewPositions = new HashMap<View, Integer>();
	
	
	public DeviceListAdapter(Context context, List<CameraInfo> datas,
			boolean inHomeMOde, String thumbnailRoot) {
		super(context, datas, R.layout.item_main_devicelist);
		this.inHomeMode = inHomeMOde;
		this.thumbnailRoot = thumbnailRoot;
	}

	/**
	 * Scans every entry for a view whose latest bound position equals the argument; returns null
	 * when no view holds it, for example a position never bound.
	 */
	public View findViewByPosition(int position) {
		for (Map.Entry<View, Integer>  entry : viewPositions.entrySet()) {
			if (entry.getValue().intValue()==position)
				return entry.getKey();
		}
		return null;
	}

	public void setListener(DeviceActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void bindView(ListViewHolder holder, final CameraInfo info, int position) {
		
		// Recorded first so the mapping is current even if a later step of the bind fails.
		viewPositions.put(holder.getConvertView(), position);
		
		TextView devName = (TextView) holder.getView(R.id.dev_name);
		TextView devFromUser = (TextView) holder.getView(R.id.dev_from_user);
		TextView devState = (TextView) holder.getView(R.id.dev_online_text);
		ImageView icon = (ImageView) holder.getView(R.id.dev_online_img);
		FrameLayout devThumbnailFram = (FrameLayout) holder.getView(R.id.dev_thumbnail_fram);
		final ImageView anotherServerIcon = (ImageView) holder.getView(R.id.iv_another_server);
		ImageView shakeMachine = (ImageView) holder.getView(R.id.dev_shakemashine);
		// 非改造设备直接隐藏摇一摇
		if(!XmSystemProvider.getSystem().xmCheckFeature(XmFeatureAction.Feature_360union,info.getDevice().getmCameraId())){
			shakeMachine.setVisibility(View.GONE);
		}else{
			shakeMachine.setVisibility(View.VISIBLE);
		}
		ImageView deviceAlarm = (ImageView) holder.getView(R.id.dev_alarm_switch);
		ImageView shakeGuide = (ImageView) holder.getView(R.id.iv_shake_guide_thumbnail);
		
		ImageView devDelete = (ImageView) holder.getView(R.id.dev_delete);
		ImageView devShare = (ImageView) holder.getView(R.id.dev_share);
		final ImageView devSetting = (ImageView) holder.getView(R.id.dev_setting);
		RelativeLayout devPlay = (RelativeLayout) holder.getView(R.id.dev_play);
		
		// Copied to a final local for the delete and share handlers.
		final int cameraID = info.getDevice().getmCameraId();
		shakeMachine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onShakeClick(info);
			}
		});

		devDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeleteClick(cameraID);
			}
		});

		devShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onShareClick(cameraID,info.getDevice().getmUuid());
			}
		});

		devSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Online devices, or any device in home mode, open settings; offline devices
				// outside home mode go to reset, matching the icon set further down.
				if (info.isOnline()) {
					listener.onSettingClick(info);
				} else {
					if (inHomeMode) {
						listener.onSettingClick(info);
					} else {
						listener.onResetClick(info);
					}
				}
			}
		});

		devPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPlayClick(info);
			}
		});

		// A shared device's name has the sharer after the first '@': 'cam@user' shows 'cam' and a
		// share-from line with the formatted 'user'. With no '@', or an '@' at index 0, split
		// stays 0 and the whole name is shown without the sharer line.
		if (info.getDevice().getmOwnerType() == XmDevice.Share) {// 分享的设备
			String name = info.getDevice().getmName();
			int split = 0;
			for (int i = 0; i < name.length(); i++) {
				if (name.charAt(i) == '@') {
					split = i;
					break;
				}
			}
			if (split != 0) {
				devName.setText(name.substring(0, split));
				devFromUser.setVisibility(View.VISIBLE);
				devFromUser.setText(context.getString(R.string.share_from)
						+ StringUtil.formatAccount(name.substring(split + 1, name.length())));
			} else {
				devName.setText(name);
				devFromUser.setVisibility(View.GONE);
			}
		} else {
			devName.setText(info.getDevice().getmName());
			devFromUser.setVisibility(View.GONE);
		}
		// The extra server icon shows only for devices not on the common server; its tap passes
		// the icon view to the listener.
		if(XmSystemProvider.getSystem().xmCheckDevIsCommonServer(info.getDevice().getmCameraId())){
			anotherServerIcon.setVisibility(View.GONE);
		}else{
			anotherServerIcon.setVisibility(View.VISIBLE);
		}
		anotherServerIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onServerClick(anotherServerIcon);
				}
			}
		});
		if (info.isOnline()) {
			devSetting.setImageResource(R.drawable.dev_setting_main);
			devSetting.setColorFilter(context.getResources().getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
			devState.setText(R.string.equipment_online);
			devState.setTextColor(context.getResources().getColor(R.color.color_primary_grey));
			icon.setImageResource(R.drawable.dev_online);
			// The frame is emptied and given a new image view on every bind, since a recycled row
			// may hold either a plain ImageView or a RoundImgView.
			if (TextUtils.isEmpty(info.getThumbnailPath())) {
				devThumbnailFram.removeAllViews();
				ImageView imgView = new ImageView(context);
				imgView.setImageResource(R.drawable.camera_online_default);
				imgView.setColorFilter(context.getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
				devThumbnailFram.addView(imgView);
			} else { // 有缩略图，加载缩略图
				File file = new File(info.getThumbnailPath());
				// 加载缩略图
				devThumbnailFram.removeAllViews();
				RoundImgView imgView = new RoundImgView(context);
				ImageLoader.with(context)
				.loadFile(file).into(imgView);
				devThumbnailFram.addView(imgView);
			}
			// add shake guide view
			// 	当设备为摇头机的时候才显示摇一摇提示语
			if(info.getDevice().getmDevType()==XmDevice.Shake){
				String fileName = PathUtil.getCameraThumbnailDir(thumbnailRoot, info.getDevice()
								.getmCameraId())+File.separator + info.getDevice().getmCameraId()+".jpg";
				if (new File(fileName).exists()) {
					devState.setTextColor(context.getResources().getColor(R.color.color_secondary_white));
					// 透明
					ImageLoader.with(context)
							.loadFile(new File(fileName))
							.placeholder(R.color.color_white).noFade().into(shakeGuide);
					shakeGuide.setAlpha(0.3f);
				}
				else {
					ImageLoader.with(context)
					.loadResource(R.color.color_white).placeholder(R.color.color_white).noFade().into(shakeGuide);
				}
			}else{
				// Non-shake rows load the plain white colour as well, replacing any guide image a
				// recycled row showed.
				ImageLoader.with(context)
				.loadResource(R.color.color_white).placeholder(R.color.color_white).noFade().into(shakeGuide);
			}
		} else {
			devState.setText(R.string.equipment_offline);
			devState.setTextColor(context.getResources().getColor(R.color.color_primary_grey));
			icon.setImageResource(R.drawable.dev_offline);
			// In home mode an offline device shows the same setting icon as an online one; outside
			// it the reset icon is shown, in line with the click handler above.
			if (inHomeMode) {
				devSetting.setImageResource(R.drawable.dev_setting_main);
				devSetting.setColorFilter(context.getResources().getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
			} else {
				devSetting.setImageResource(R.drawable.add_reset);
				devSetting.setColorFilter(context.getResources().getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
			}
			if (TextUtils.isEmpty(info.getThumbnailPath())) {
				devThumbnailFram.removeAllViews();
				ImageView imgView = new ImageView(context);
				imgView.setImageResource(R.drawable.camera_offline_default);
				devThumbnailFram.addView(imgView);
			} else { // 有缩略图，加载缩略图
				File file = new File(info.getThumbnailPath());
				// 加载缩略图
				devThumbnailFram.removeAllViews();
				RoundImgView imgView = new RoundImgView(context);
				ImageLoader.with(context)
						.loadFile(file).fallback(context.getResources().getDrawable(R.drawable.camera_offline_default)).into(imgView);
				devThumbnailFram.addView(imgView);
			}
			// 加载透明的 摇头机引导
			if(info.getDevice().getmDevType()==XmDevice.Shake){
				String fullPath = PathUtil.getCameraThumbnailDir(thumbnailRoot, info.getDevice()
								.getmCameraId())+File.separator + info.getDevice().getmCameraId()+".jpg";
				if (new File(fullPath).exists()) {
					devState.setTextColor(context.getResources().getColor(R.color.color_secondary_white));
					// Offline guides are decoded by scaledDecoder; the loader holds it only
					// weakly, and the adapter field keeps it reachable.
					ImageLoader.with(context)
							.loadWithDecoder(new WeakReference<BitmapDecoder>(scaledDecoder), fullPath,fullPath).placeholder(R.color.color_white).noFade().into(shakeGuide);					
					shakeGuide.setAlpha(0.3f);
				}else{
					ImageLoader.with(context)
					.loadResource(R.color.color_white).placeholder(R.color.color_white).noFade().into(shakeGuide);
				}
			}else{
				ImageLoader.with(context)
				.loadResource(R.color.color_white).placeholder(R.color.color_white).noFade().into(shakeGuide);
			}
		}
		// 告警信息
		if (info.getAlarmState() == -1) {
			deviceAlarm.setImageResource(R.drawable.alarm_switch_on);
			deviceAlarm.setColorFilter(context.getResources().getColor(R.color.color_icon_primary));
			deviceAlarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAlarmSwitchClick(info);
					}
				}
			});
		} else if (info.getAlarmState() == 0) {
			deviceAlarm.setImageResource(R.drawable.alarm_switch_on);
			deviceAlarm.setColorFilter(context.getResources().getColor(R.color.color_icon_primary));
			deviceAlarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAlarmSwitchClick(info);
					}
				}
			});
		} else if (info.getAlarmState() == 1) {
			deviceAlarm.setImageResource(R.drawable.alarm_switch_off);
			deviceAlarm.setColorFilter(context.getResources().getColor(R.color.color_icon_primary));
			deviceAlarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAlarmSwitchClick(info);
					}
				}
			});
		}
		// Demo devices keep the alarm switch's space but hide it.
		if (info.getDevice().getmOwnerType() != XmDevice.Demo) {
			deviceAlarm.setVisibility(View.VISIBLE);
		} else {
			deviceAlarm.setVisibility(View.INVISIBLE);
		}

		// Applied last so home mode overrides the demo visibility set just above.
		if (inHomeMode) {
			devShare.setVisibility(View.GONE);
			deviceAlarm.setVisibility(View.GONE);
		}
	}

	private PlainBitmapDecoder plainDecoder = new PlainBitmapDecoder();
	private ScaledBitmapDecoder scaledDecoder=new ScaledBitmapDecoder();
	
	private static class PlainBitmapDecoder implements BitmapDecoder{
		@Override
		public Bitmap decode(Object... param) {
			return BitmapFactory.decodeFile((String) param[0]);
		}
		
	}
	
	/**
	 * Decodes the file path in param[0], scales it with BitmapUtil.scale and recycles the
	 * full-size bitmap; this relies on scale returning a new bitmap rather than its input.
	 */
	private static class ScaledBitmapDecoder implements BitmapDecoder{
		@Override
		public Bitmap decode(Object... param) {
			Bitmap raw=BitmapFactory.decodeFile((String) param[0]);
			Bitmap result=BitmapUtil.scale(raw);
			raw.recycle();
			return result;
		}
		
	}
	
	
	
	/**
	 * Callbacks for one row's controls; delete and share get the camera id (and uuid), server gets
	 * the tapped icon, and the rest get the row's CameraInfo.
	 */
	public interface DeviceActionListener {
		void onDeleteClick(int cameraID);

		void onShareClick(int cameraID, String cameraUUID);

		void onSettingClick(CameraInfo info);

		void onPlayClick(CameraInfo info);

		void onShakeClick(CameraInfo info);

		void onAlarmSwitchClick(CameraInfo info);

		void onResetClick(CameraInfo info);
		
		void onServerClick(View view);
	}
}
