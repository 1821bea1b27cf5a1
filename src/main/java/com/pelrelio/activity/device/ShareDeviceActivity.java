/*
 * Lists the users a camera is shared with and lets the owner add or remove them through xmSystem
 * calls. Each request's callback posts a message to ShareDeviceHandler. The handler rewrites the
 * sharedUsers list in place, switches between the list and the empty-text view, and notifies
 * ShareUserAdapter, which holds that same list. onCreate must read the camera id and uuid and
 * create the handler before initViews, because initViews starts the first load and its callback
 * posts to the handler. Server error codes go first to handleError, and only unmapped codes fall
 * back to a generic toast.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.listener.ActionListener;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.log.XmLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享设备
 */
public class ShareDeviceActivity extends BaseActivity implements ActionListener {
	private ImageButton titleButton;
	private ListView shareListView;
	private TextView noShareUserView;
	private ShareUserAdapter shareUserAdapter;
	/**
	 * Shared by reference with ShareUserAdapter, so it is only cleared, refilled or trimmed, never
	 * reassigned.
	 */
	private List<XmSharedUserInfo> sharedUsers = new ArrayList<XmSharedUserInfo>();
	private String deviceUuid;
	/**
	 * Stays -1 when the launching intent carries no cameraid extra.
	 */
	private int cameraId = -1;
	private ConfirmDialog addUserDialog;
	private ConfirmDialog reminderDialog;

	private ShareDeviceHandler handler;

	// 初始化View
	private void initViews() {
		setBarTitle(R.string.share_device);

		noShareUserView = (TextView) findViewById(R.id.no_share_user);
		shareListView = (ListView) findViewById(R.id.listview_share_dev);
		titleButton = (ImageButton) findViewById(R.id.imgbtn_common_title);
		titleButton.setOnClickListener(this);
		shareUserAdapter = new ShareUserAdapter(sharedUsers, this);
		shareListView.setAdapter(shareUserAdapter);
		shareListView.setSelector(R.drawable.listview_selector);

		refreshSharedUsers();
	}

	/**
	 * 删除分享用户
	 */
	private void removeSharedUser(final String username) {
		// Stays -1 if no row has this name. With duplicate names the last match wins, because the
		// loop does not stop early.
		int userid = -1;
		for (int i = 0; i < sharedUsers.size(); i++) {
			if (sharedUsers.get(i).getUsername().equals(username)) {
				userid = sharedUsers.get(i).getUserid();
			}
		}
		XmLog.debug("AAAAA", "ShareDeviceActivity ===netTaskRemoveShareUser=== :"
				+ cameraId + "," + userid);
		xmSystem.xmDeleteShareDevice(cameraId, userid,
				new OnXmSimpleListener() {
					@Override
					public void onErr(XmErrInfo err) {
						if (!handleError(err.errId, err.errCode)) {
							ToastUtils.show(ShareDeviceActivity.this,
									R.string.operate_err);
						}
					}

					@Override
					public void onSuc() {
						// The row is removed locally, found by its user name, rather than by
						// reloading the list from the server.
						Message msg = handler.obtainMessage(102);
						msg.obj = username;
						handler.sendMessage(msg);
						ToastUtils.show(ShareDeviceActivity.this,
								R.string.remove_share_user_account_success);
					}
				});
	}

	/**
	 * 检查账号是否符合规范
	 */
	private boolean isValidAccount(String account) {
		// Accepts an account only if StringUtil sees it as an email address or a phone number;
		// otherwise this method shows the format-error toast itself and returns false.
		if (!StringUtil.isEmail(account) && !StringUtil.isPhoneNumber(account)) {
			ToastUtils.show(this, R.string.account_format_error);
			return false;
		}
		return true;
	}

	/**
	 * 设置点击事件
	 */
	private void setItemClickListener() {
		shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The name, not the position, is captured, so removeSharedUser looks the user up
				// again in the list as it stands when the dialog is confirmed.
				final String username = sharedUsers.get(position).getUsername();
				reminderDialog = createConfirmDialog(R.string.reminder,
						R.string.delete_shared_user, null,
						null, new ConfirmDialog.ConfirmListener() {

							@Override
							public void onConfirm() {
								removeSharedUser(username);
							}
						}, null);
				reminderDialog.show();
			}
		});
	}

	/**
	 * 检测要分享的用户是否已经是分享用户，是返回false，否返回true
	 */
	private boolean isNotSharedUser(String user) {
		// The comparison is exact and case-sensitive, so an account that differs only in letter
		// case counts as not yet shared.
		for (int i = 0; i < sharedUsers.size(); i++) {
			if (user.equals(sharedUsers.get(i).getUsername())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 显示添加分享用户对话框
	 */
	private void showAddUserDialog() {
		addUserDialog = new ConfirmDialog(this);
		
		addUserDialog.setInputMode(true, "",
						64,
						"&~`=+-,?\":;'*^%$#@!)(."+"_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ",
						null)
				.setDialogTitle(R.string.add_shared_users).setPositiveButton(R.string.dialog_ok, new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								// Loading is shown before the checks. Each rejecting branch hides
								// it, while the sharing branch leaves it up until a shareDevice
								// callback hides it.
								showLoading();
								if (!isValidAccount(addUserDialog.getInputText()
										.toString())) {
									hideLoading();
								} else if (isNotSharedUser(addUserDialog.getInputText())) {
									shareDevice(addUserDialog.getInputText());
								} else {
									hideLoading();
									ToastUtils.show(ShareDeviceActivity.this,
											R.string.safe_name_already_exist);
								}
							}
						});
		addUserDialog.show();
	}

	/**
	 * 刷新分享用户列表
	 */
	private void refreshSharedUsers() {
		showLoading();
		// Runs from initViews and again after every successful share.
		xmSystem.xmGetDeviceSharedUsers(cameraId, new OnXmListener<List<XmSharedUserInfo>>() {
			@Override
			public void onSuc(List<XmSharedUserInfo> userfInfos) {
				onUsersLoaded(userfInfos);
			}

			public void onUsersLoaded(List<XmSharedUserInfo> userfInfos) {
				hideLoading();
				Message msg = handler.obtainMessage(100);
				msg.obj = userfInfos;
				handler.sendMessage(msg);
			}

			@Override
			public void onErr(XmErrInfo err) {
				hideLoading();
				// Its result is ignored here, so an unmapped error shows no toast, and message 103
				// only switches to the empty view.
				handleError(err.errId, err.errCode);
				Message msg = handler.obtainMessage(103);
				handler.sendMessage(msg);
			}
			});
	}

	/**
	 * 分享设备
	 */
	private void shareDevice(String account) {
		xmSystem.xmShareDevice(cameraId, deviceUuid, account, new OnXmListener<Integer>() {

			@Override
			public void onSuc(Integer type) {
				onShareSuccess(type);
			}

			public void onShareSuccess(Integer type) {
				// Hidden here, then shown again at once by refreshSharedUsers for the reload.
				hideLoading();
				ToastUtils.show(ShareDeviceActivity.this,
						R.string.safe_add_suc);
				// 添加分享用户成功后，再次请求分享用户信息
				refreshSharedUsers();
			}

			@Override
			public void onErr(XmErrInfo err) {
				hideLoading();
				if (!handleError(err.errId, err.errCode)) {
					ToastUtils.show(ShareDeviceActivity.this,
							R.string.operate_err);
				}
			}
			});
	}

	@Override
	protected void handleViewClick(int viewid) {
		switch (viewid) {
		case R.id.btn_bar_back:
			onBackPressed();
			break;
		case R.id.imgbtn_common_title:
			showAddUserDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleError(int errId, int errorCode) {
		// Returns true when the code has its own message, which lets callers skip their generic
		// operate_err toast. errId is not consulted.
		boolean isHandleError = true;
		switch (errorCode) {
		case 416:
			ToastUtils.show(this, R.string.not_share_for_yourself);
			break;
		case 417:
			ToastUtils.show(this, R.string.share_to_limit);
			break;
		case 418:
			ToastUtils.show(this, R.string.not_belong_to_user);
			break;
		case 102:
			ToastUtils.show(this, R.string.the_account_is_not_exist);
			break;

		default:
			isHandleError = false;
			break;
		}
		return isHandleError;
	}

	/**
	 * Receives the messages posted by the xmSystem callbacks and makes every change to sharedUsers
	 * and the list views.
	 */
	private class ShareDeviceHandler extends
			com.nordaren.utils.handler.WeakHandler<ShareDeviceActivity> {
		public ShareDeviceHandler(ShareDeviceActivity activity) {
			super(activity);
		}

		@Override
		public void onHandleMessage(ShareDeviceActivity activity, Message msg) {
			switch (msg.what) {
			case 100: // 获取所有分享用户信息
				@SuppressWarnings("unchecked")
				List<XmSharedUserInfo> infos = (List<XmSharedUserInfo>) msg.obj;
				sharedUsers.clear();
				// Refilling in place keeps the adapter's reference valid. For example, 3 loaded
				// users show the list and 0 users show the empty text.
				sharedUsers.addAll(infos);
				if (sharedUsers.size() > 0) {
					noShareUserView.setVisibility(View.GONE);
					shareListView.setVisibility(View.VISIBLE);
				} else {
					shareListView.setVisibility(View.GONE);
					noShareUserView
							.setVisibility(View.VISIBLE);
				}
				shareUserAdapter.notifyDataSetChanged();
				break;
			case 102: // 删除分享用户
				// msg.obj is the removed user's name, set in removeSharedUser.
				for (int i = 0; i < sharedUsers.size(); i++) {
					// msg.obj is compared as an Object, but equals still matches because the name
					// was stored as a String. Only the first matching row is removed.
					if (sharedUsers.get(i).getUsername().equals(msg.obj)) {
						sharedUsers.remove(i);
						break;
					}
				}
				if (sharedUsers.size() > 0) {
					noShareUserView.setVisibility(View.GONE);
					shareListView.setVisibility(View.VISIBLE);
				} else {
					shareListView.setVisibility(View.GONE);
					noShareUserView
							.setVisibility(View.VISIBLE);
				}
				shareUserAdapter.notifyDataSetChanged();
				break;
			case 103: // 获取分享用户失败
				// The previous list content is left as it was; only visibility changes.
				shareListView.setVisibility(View.GONE);
				noShareUserView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_device);
		// With no current account the activity closes before any view or handler is set up.
		if (xmSystem.xmGetCurAccount() == null) {
			finish();
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				// getInt falls back to -1 when the extra is missing.
				cameraId = intent.getExtras().getInt("cameraid", -1);
				deviceUuid = intent.getExtras().getString("uuid");
			}
			handler = new ShareDeviceHandler(this);
			initViews();
			setItemClickListener();
			setActionListener(this);
		}
	}
}
