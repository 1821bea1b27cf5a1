/*
 * Shows the picture attached to a camera alarm. It uses the local copy when the stored path still
 * exists, and otherwise downloads the picture from the device into the picture folder. The file is
 * then checked for encryption and drawn through the GL view, or decoded as a plain bitmap.
 * Download outcomes arrive on callbacks (the download listener, system alarm-download events and a
 * countdown timer) and are turned into MessageHandler message codes 0 to 6, which update the
 * progress bar, result popup and buttons. The flags downloading, downloadDone, downloadStopped and
 * decryptTried are shared across these paths and decide which late callbacks still count. The play
 * button searches the camera's recordings around the alarm time and opens playback or live view.
 */
package com.pelrelio.activity.alarm;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.db.DaoManager;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.AlarmHolder;
import com.pelrelio.model.CameraInfo;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.ServiceRegistry;
import com.pelrelio.myutil.ShareUtil;
import com.pelrelio.myutil.TimeUtils;
import com.pelrelio.myutil.log.Logger;
import com.pelrelio.myutil.storage.PathUtil;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.widget.img.zoom.ImageAttacher;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.view.decoderView.OnGlModelEnableListener;
import com.nordaren.core.view.decoderView.OnImagePlayListener;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.utils.ScreenUtils;
import com.nordaren.utils.TextChecker;
import com.nordaren.utils.TimeFormatUtils;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.log.XmLog;
import com.nordaren.utils.timer.LoopTimer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
* @Description:报警界面
*/ 
public class V2DownPicActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Started only after the download request reports success; if the system success event has not
	 * set downloadDone before the count drops below zero, it posts failure message 1 and marks the
	 * download stopped.
	 */
	private CountdownTimer timer;
	/**自定义的Handler，保存当前的Activity类的运用*/
	private MessageHandler messageHandler;
	private LinearLayout shareDeleteLayout;
	private AlarmHolder curAlarm;
	private ConfirmDialog deleteDialog;
	private ImageButton playModelSwitchButton;
	private FrameLayout playModelLayout;
	private LinearLayout encryptionLayout;
	private EditText passwordEdit;
	private XmGlView glView;
	private ImageView previewImage;
	private RelativeLayout playJpgLayout;
	private IXmFilePlayCtrl filePlayCtrl;
	private ImageView defaultImage;
	/**
	 * True from downloadAlarmPic until a success, failure, missing-picture, no-card or expiry
	 * message arrives; while true, the back key and the title back button show the downloading
	 * popup instead of leaving.
	 */
	private boolean downloading = false;
	private boolean needsDecrypt;
	/**
	 * Set after the first encryption error is shown; for codes 100002 and 100004 a repeat error
	 * then shows the incorrect-password hint instead of the enter-password hint.
	 */
	private boolean wrongPswShown;
	/**
	 * Chooses in submitPassword between setOwnerAccount and setSecurityPsw; code 100002 turns it
	 * on and a passing check or an unencrypted file turns it off.
	 */
	private boolean ownerAccountMode;
	/**
	 * Set once decoding has failed after the one retry; from then on onImagePlayed callbacks are
	 * ignored.
	 */
	private boolean playFailed;
	/**
	 * One-shot guard shared by showJpg, showPicFile and JpgDecodedListener: the first failed
	 * decode deletes the local picture and downloads again, and any later failure shows the error
	 * instead of looping.
	 */
	private boolean decryptTried;
	/**
	 * Set only by AlarmEventListener when it accepts a success event; after that, every download
	 * listener callback and message 5 do nothing.
	 */
	private boolean downloadDone;
	/**
	 * Set by error, timeout, expiry, missing-picture and no-card paths so that a success event
	 * arriving later is dropped.
	 */
	private boolean downloadStopped;
	private ConfirmDialog downloadDialog;
	private ConfirmDialog noResultDialog;
	private PopupWindow resultPopup;
	private TextView resultText;
	private ImageButton playButton;
	private AlarmEventListener alarmListener;
	private boolean screenBandEnabled;
	private RelativeLayout titleBar;
	/**
	 * Id returned by the last successful playJpg, passed to every stopJpg call; it keeps its
	 * previous value when playJpg returns zero or less.
	 */
	private int jpgPlayId = 1;
	private String picDir;
	private String fileName;
	private TextView errorText;
	private RelativeLayout.LayoutParams imageLayoutParams;
	private RelativeLayout.LayoutParams fullLayoutParams;
	private long alarmBeginTime;
	private long alarmEndTime;
	private int cameraId;
	private IAlarmDao alarmDao;
	private INewAlarmDao newAlarmDao;
	private Button refreshButton;
	private PwRoundProgressBar progressBar;
	private RelativeLayout shareLayout;
	private ImageButton switchModelButton;
	/**
	 * Shared by both model switch buttons so they advance one sequence: starting at 1, clicks set
	 * display models 1, 2, 3, 4, 0, 1 and so on.
	 */
	int previewIndex = 1;
	JpgDecodedListener jpgListener = new JpgDecodedListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_down_pic);
		Intent intent = getIntent();
		// Every later step reads curAlarm.getAlarm() without a null check, so the launching intent
		// must carry this extra.
		curAlarm = (AlarmHolder) intent.getSerializableExtra("cur_alarm");
		alarmBeginTime = intent.getLongExtra("alarm_begin_time", 0L);
		alarmEndTime = intent.getLongExtra("alarm_end_time", 0L);
		cameraId = intent.getIntExtra("device_camera_id", 0);
		messageHandler = new MessageHandler(this);
		timer = new CountdownTimer(false);
		filePlayCtrl = xmSystem.xmGetFilePlayController();//获取文件播放的控制器，抽象接口
		// Without a file play controller the screen closes before any view is built; the null
		// checks in onDestroy cover this path.
		if (filePlayCtrl == null) {
			finish();
		} else {
			screenBandEnabled = sharedPrefs
					.getBoolean("screen_band_switch", true);
			// Registered before initViews because initViews may start playing an existing local
			// picture straight away.
			filePlayCtrl.registerOnJpgDecodedListener(jpgListener);//注册addOnJpgDecodedListener
			initViews();//初始化静态视图
			initResultPopup();
			registerAlarmListener();//AlarmEventListener监听报警事件的出入
			showShareIfExists();//展示分享
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Layout is adjusted before the superclass call, using the new orientation.
		adjustForOrientation(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	private void adjustForOrientation(Configuration newConfig) {
		//"横屏"下相关的显示控件，否则相关的控件显示与否
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			playModelLayout.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.GONE);
			// The pre-draw listener is removed first so it cannot shrink the full-screen layout
			// back to the portrait picture height.
			playJpgLayout.getViewTreeObserver()
					.removeOnPreDrawListener(preDrawListener);
			playJpgLayout.setLayoutParams(fullLayoutParams);
			setStatusBarVisible(false);
			shareDeleteLayout.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			playModelLayout.setVisibility(View.INVISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			// Re-adding resets layoutAdjusted, so the portrait height is computed again on the
			// next draw.
			addPreDrawListener();
			setStatusBarVisible(true);
			showShareIfExists();
		}
		glView.setScreenBand(screenBandEnabled);
	}
	
	private boolean layoutAdjusted = false;
	
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// Runs on every pre-draw but resizes only once per addPreDrawListener. For a screen
			// 1080 pixels wide, the height becomes (int)(0.67 × 1080) = 723. Returning true lets
			// the draw continue.
			if (!layoutAdjusted) {
				layoutAdjusted = true;
				playJpgLayout.getMeasuredWidth();
				// 竖屏下图片区域高度为屏幕宽度的0.67倍
				imageLayoutParams.height = (int) (0.67f * ScreenUtils.getScreenSize(getContext()).width);
				playJpgLayout.setLayoutParams(imageLayoutParams);
			}
			return true;
		}
	};
	
	private void addPreDrawListener() {
		layoutAdjusted = false;
		playJpgLayout.getViewTreeObserver().addOnPreDrawListener(
				preDrawListener);
	}
	
	/**
	 * Only ever shows the row; hiding it is left to the landscape branch of adjustForOrientation.
	 */
	private void showShareIfExists() {
		//显示分享的内容
		if (curAlarm.getAlarm().getPath() != null
				&& new File(curAlarm.getAlarm().getPath()).exists()) {
			shareDeleteLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	
	/********************拿到相关的结点******************/
	private void initViews() {
		//注册点击相关的事件
		bindClick(R.id.btn_bar_back);
	    bindClick(R.id.imgbtn_share);
		bindClick(R.id.imgbtn_delete);
		
		shareDeleteLayout = findViewById(R.id.ll_share_and_delete);
		shareLayout = findViewById(R.id.rl_share);
		shareLayout.setOnClickListener(this);
		refreshButton = findViewById(R.id.btn_refresh);
	
		// Built in code and placed at the bottom right of the picture area for portrait, while the
		// playModelSwitchButton from the layout is used in landscape; both start hidden until the
		// GL view reports a model is available.
		switchModelButton = new ImageButton(this);
		switchModelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				glView.setDisplayModel(previewIndex % 5);
				previewIndex++;
			}
		});
		
		playModelLayout = findViewById(R.id.play_model_ly);
		playModelSwitchButton = findViewById(R.id.btn_play_model_switch);
		playModelSwitchButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						glView.setDisplayModel(previewIndex % 5);
						previewIndex++;
					}
				});
		
		titleBar = findViewById(R.id.alarm_titlebar);
		
		defaultImage = findViewById(R.id.alarm_imageview_def);
		defaultImage.setBackground(getResources().getDrawable(R.drawable.camera_offline_default));
		previewImage = new ImageView(this);
		// Attaches zoom handling to the preview image that shows decoded bitmaps.
		new ImageAttacher(previewImage);
		previewImage.setVisibility(View.INVISIBLE);
		errorText = new TextView(this);
		errorText.setText(getResources().getString(R.string.mp4_play_err));
		errorText.setTextColor(0xffffffff);
		errorText.setVisibility(View.INVISIBLE);
		glView = new XmGlView(this, null);//XmGlView实例化
		glView.setScreenBand(screenBandEnabled);
		glView.setVisibility(View.INVISIBLE);
		// The callback may arrive off the main thread, so visibility changes are posted through
		// messageHandler; only the button for the current orientation is shown, but both are
		// hidden on disable.
		glView.setOnGLModelEnableListener(new OnGlModelEnableListener() {
			public void onGlModelEnable(boolean enable) {
				if (enable) {
					messageHandler.post(new Runnable() {
						public void run() {
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								switchModelButton.setVisibility(View.VISIBLE);
							} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								playModelSwitchButton
										.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					messageHandler.post(new Runnable() {
						public void run() {
							switchModelButton.setVisibility(View.INVISIBLE);
							playModelSwitchButton
									.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		});
		
		// After the GL view has played the picture, playback and rendering are stopped and the
		// preview image (which JpgDecodedListener fills from decoded bitmaps) is shown, or the
		// error text if the file has since gone.
		glView.setOnPtzPlayListener(new OnImagePlayListener() {
			@Override
			public void onImagePlayed(boolean success) {
				if (!playFailed) {
					if (success) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								filePlayCtrl.stopJpg(jpgPlayId);
								glView.stopRender();
								
								Logger.log("====alarm down PtzPlay==");
								File file = new File(
										curAlarm.getAlarm().getPath());
								defaultImage.setVisibility(View.GONE);
								if (!file.exists()) {
									errorText.setVisibility(View.VISIBLE);
								} else {
									previewImage.setVisibility(View.VISIBLE);
								}
							}
						});
					} else {
						previewImage.setVisibility(View.GONE);
					}
				}
			}
			
		});
		
		playJpgLayout = findViewById(R.id.fm_playJpg);
		// This is the layout's own params object, so the pre-draw listener can change its height
		// and reapply it; fullLayoutParams replaces it in landscape.
		imageLayoutParams = (RelativeLayout.LayoutParams) playJpgLayout
				.getLayoutParams();
		fullLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Children are added in this order so that the preview image and error text draw above the
		// GL view, and the switch button sits over it.
		playJpgLayout.addView(glView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		playJpgLayout.addView(switchModelButton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams switchBtnParams = (RelativeLayout.LayoutParams) switchModelButton.getLayoutParams();
		switchBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		switchBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		switchBtnParams.rightMargin = 20;
		switchBtnParams.bottomMargin = 20;
		switchModelButton.setLayoutParams(switchBtnParams);
		switchModelButton.setPadding(10, 10, 10, 10);
		switchModelButton.setImageResource(R.drawable.switch_model);
		switchModelButton.setBackground(getResources().getDrawable(R.drawable.switch_model_background));
		switchModelButton.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN));
		switchModelButton.setVisibility(View.GONE);
		playJpgLayout.addView(previewImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		playJpgLayout.addView(errorText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams errorParams = (RelativeLayout.LayoutParams) errorText.getLayoutParams();
		errorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		errorText.setLayoutParams(errorParams);
		
		// Must run after all views above exist, since it touches them; in portrait it also
		// installs the pre-draw listener.
		adjustForOrientation(getResources().getConfiguration());// "横屏"和"竖屏"下相关的显示控件
		
		newAlarmDao = DaoManager.getNewAlarmDao(this);
		alarmDao = DaoManager.getAlarmDao(this);
		
		// The formatted begin time must contain a space and two slashes, or formatTitleTime
		// throws.
		setBarTitle(formatTitleTime(TimeFormatUtils.formatTime(curAlarm.getAlarm().getBeginTime())));//设置标题
		
		progressBar = findViewById(R.id.down_pic_progressbar);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearLocalPic();
			}
		});
		
		playButton = findViewById(R.id.btn_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchRecord();
			}
		});
		
		picDir = PathUtil.getPicDir();
		// The record id names the download; every later step (completion, password retry,
		// clearing, delete) rebuilds the same picDir/fileName.jpg path from these two fields.
		fileName = curAlarm.getAlarm().getRecordId() + "";
		encryptionLayout = findViewById(R.id.rev_encryption_psw);
		bindClick(R.id.encryption_down);
		passwordEdit = findViewById(R.id.ev_psw);
		// A stored path whose file still exists is checked and shown at once; a missing path or
		// missing file starts a download.
		if (curAlarm.getAlarm().getPath() != null) {
			if(new File(curAlarm.getAlarm().getPath()).exists()){
				checkAndShowJpg(curAlarm.getAlarm().getPath());
			} else {
				downloadAlarmPic();
			}
		} else {
			downloadAlarmPic();
		}
	}
	
	
	
	
	/**
	 * The popup is focusable and dismissed by outside touches; its transparent background and the
	 * dismiss listener restore full window opacity after the dimming done in toggleResultPopup.
	 */
	private void initResultPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.result_popupwindow_layout, null);
		resultText = view.findViewById(R.id.tv_result);
		resultText.setGravity(Gravity.CENTER);
		resultPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		resultPopup.setFocusable(true);
		resultPopup.setOutsideTouchable(true);
		resultPopup.update();
		resultPopup.setBackgroundDrawable(new ColorDrawable(0));//透明色
		resultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				//弹出框消失后，屏幕由半透明变为不透明
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	// A failure's text replaces the downloading text of a popup already open, so it is not toggled
	// away.
	private void showResultPopup() {
		if (resultPopup == null || !resultPopup.isShowing()) {
			toggleResultPopup();
		}
	}

	/**
	 * If the popup is showing, it is dismissed; otherwise the window is dimmed to 0.7 alpha and
	 * the popup is shown through a post on the title bar so it opens once that view can anchor it.
	 * With no popup at all, the same refresh-button state as a failure is shown.
	 */
	private void toggleResultPopup() {
		if (resultPopup != null) {
			if (resultPopup.isShowing()) {
				try {
					resultPopup.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				//使屏幕变为半透明的效果
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.7f;
				getWindow().setAttributes(lp);
				findViewById(R.id.alarm_titlebar).post(new Runnable() {
					@Override
					public void run() {
						resultPopup.showAtLocation((View) findViewById(R.id.alarm_titlebar), Gravity.CENTER, 0,0);
					}
				});
			}
		} else {
			progressBar.setProgress(0);
			progressBar.setVisibility(View.GONE);
			setDownloadingState(true);
		}
				
	}
	
	// 下载失败时显示刷新按钮，否则显示分享
	private void setDownloadingState(boolean downloadFailure) {
		if (downloadFailure) {
			refreshButton.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.GONE);
		} else {
			refreshButton.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_bar_back:
				// While a download runs, leaving is refused and the popup toggles, so a second
				// press closes it again.
				if (downloading) {
					resultText.setText(getResources().getString(R.string.alarm_image_downloading));
					toggleResultPopup();
				} else {
					onBackPressed();
				}
				
				break;
				
				case R.id.encryption_down:
				submitPassword();
				hideSoftInput(passwordEdit);
				XmLog.debug("EncryptionDown", "====hideSoftInputMethod==========");
				break;
				case R.id.imgbtn_share:
				if (curAlarm.getAlarm().getPath() != null) {
					File picFile = new File(curAlarm.getAlarm().getPath());
					// Lets onResume hide the loading indicator when the user returns from the
					// share sheet.
					shareRequested = true;
					showLoading();
					ShareUtil.shareFile(this, picFile);//分享
				}
				
				break;
				case R.id.imgbtn_delete:
				if (curAlarm.getAlarm().getPath() != null) {
					deleteDialog = createConfirmDialog(R.string.reminder,R.string.are_you_sure_you_want_to_delete_these_items, null,
							null, new ConfirmDialog.ConfirmListener() {
								@Override
								public void onConfirm() {
									// On confirmation the file at the built path is deleted, the
									// record removed from the alarm table, ALARM_DELETE_ACTION
									// broadcast, and result 101 set before the screen closes in a
									// posted step.
									deletePicFile(picDir + "/" + fileName + ".jpg");
									List<DbXmAlarm> list = new ArrayList<DbXmAlarm>();
									list.add(curAlarm.getAlarm());
									alarmDao.remove(list);
									Intent intent = new Intent();
									intent.setAction("ALARM_DELETE_ACTION");
									sendBroadcast(intent);
									messageHandler.post(new Runnable() {
										public void run() {
											setResult(101);
											finish();
											playExitAnim();
										}
									});
	
								}
							}, null);
					deleteDialog.show();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Each tick lowers count by one. With startCountdown's count of 10, the eleventh tick brings
	 * it to -1, which stops the timer and, unless downloadDone is set, reports a timeout failure.
	 */
	private class CountdownTimer extends LoopTimer {
		public CountdownTimer(boolean inWorkerThread) {
			super(inWorkerThread);
		}
		public void setCount(int count){
			this.count = count;
			
		}
		int count;
		@Override
		public void onTick() {
			count--;
			if(count<0){
				timer.stop();
				if (!downloadDone) {
					XmLog.debug("V2Down", "timeout down fail");
					messageHandler.sendMessage(messageHandler.obtainMessage(1));
					downloadStopped = true;
					Logger.log("Download alarm pic timeout");
				}
			}
		}
	}
	
	/**
	 * Any non-zero security type marks the picture as needing decryption. A passing check plays
	 * it; otherwise 100001 and 100002 show the decryption-failed message with input, 100003 and
	 * 100004 the locked message, 100002 and 100004 switch to the incorrect-password hint on a
	 * repeat, 100005 and 100006 fall back to a plain bitmap decode, and other codes change
	 * nothing.
	 */
	private void checkAndShowJpg(String path) {
		if ((filePlayCtrl != null) && (curAlarm != null)
				&& (curAlarm.getAlarm() != null)) {
			XmJpgCheckAck info = filePlayCtrl.checkAlarmJpg(curAlarm.getAlarm()
					.getCameraId(), path);
			if (info.getSecurityType() != 0) {
				needsDecrypt = true;
				if (info.isCheckRet()) {
					ownerAccountMode = false;
					showJpg();
				} else {
					switch (info.getDecriptErrCode()) {
						case 100001:
							showEncryptionError(false, true);
							wrongPswShown = true;
							break;
						case 100002:
							ownerAccountMode = true;
							if (wrongPswShown) {
								showEncryptionError(true, true);
							} else {
								showEncryptionError(false, true);
							}
							wrongPswShown = true;
							break;
						case 100003:
							showEncryptionError(false, false);
							wrongPswShown = true;
							break;
					    case 100004:
							if (wrongPswShown) {
								showEncryptionError(true, false);
							} else {
								showEncryptionError(false, false);
							}
							wrongPswShown = true;
							break;
						case 100005:
						case 100006:
							showPicFile(curAlarm.getAlarm().getPath());
							break;
						default:
							break;
					}
				}
			} else {
				ownerAccountMode = false;
				showJpg();
			}
		}
	}
	
	/**
	 * Any playback in progress is stopped before a new playJpg call. A positive id means the GL
	 * view plays the file, and encrypted pictures are decrypted on a new thread. Otherwise the
	 * file is decoded as a bitmap, and a null result triggers the one delete-and-download retry.
	 */
	private void showJpg() {
		encryptionLayout.setVisibility(View.GONE);
		defaultImage.setVisibility(View.GONE);
		setDownloadingState(false);
		if (filePlayCtrl.isJpgPlaying()) {
			filePlayCtrl.stopJpg(jpgPlayId);
		}
		int id = filePlayCtrl.playJpg(glView, curAlarm.getAlarm().getPath());
		playButton.setVisibility(View.VISIBLE);
		if (id > 0) {
			jpgPlayId = id;
			playJpgLayout.setVisibility(View.VISIBLE);
			glView.setVisibility(View.VISIBLE);
			if (needsDecrypt) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						decryptJpg();
					}
				}).start();
			}
		} else {
			playJpgLayout.setVisibility(View.VISIBLE);
			glView.setVisibility(View.INVISIBLE);
			Bitmap bitmap = BitmapFactory.decodeFile(curAlarm.getAlarm().getPath());
			if (bitmap == null) {
				if (!decryptTried) {
					decryptTried = true;
					clearLocalPic();
				}
			} else {
				previewImage.setVisibility(View.VISIBLE);
				previewImage.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Decrypts the file in place, writing to the same path it reads; a false result posts failure
	 * message 1.
	 */
	private void decryptJpg() {
		if (filePlayCtrl != null && curAlarm != null) {
			boolean ret = filePlayCtrl.decryptionJpg(curAlarm.getAlarm().getPath(), curAlarm.getAlarm().getPath());
			if (!ret) {
				int err = xmSystem.xmGetErrInfo().errCode;
				messageHandler.sendMessage(messageHandler.obtainMessage(1));
			}
		}
	}
			
	/**
	 * The trimmed text must pass the password check, or only a toast is shown. Otherwise it is
	 * passed as owner account or security password according to ownerAccountMode, the field is
	 * cleared, and the downloaded file is checked again if it exists.
	 */
	private void submitPassword() {
		if (!TextChecker.isValidPassword(passwordEdit.getText().toString()
				.trim())) {
			ToastUtils.show(this,
					R.string.psw_format_error);
		} else if (filePlayCtrl != null) {
			if (ownerAccountMode) {
				if (curAlarm != null) {
					filePlayCtrl.setOwnerAccount(curAlarm.getAlarm().getCameraId(),
							passwordEdit.getText().toString()
									.trim());
				} else {
					filePlayCtrl.setOwnerAccount(0, passwordEdit.getText()
							.toString().trim());
				}
			} else {
				filePlayCtrl.setSecurityPsw(passwordEdit.getText()
						.toString().trim());
			}
			passwordEdit.setText("");
			File file = new File(picDir+"/"+fileName+".jpg");
			if (file.exists()) {
				checkAndShowJpg(file.getPath());
			}
		}
	}
	
	/**
	 * enableInput picks the decryption-failed message over the file-locked one, and isPswError
	 * picks the incorrect-password hint over the enter-password hint.
	 */
	private void showEncryptionError(boolean isPswError, boolean enableInput) {
		playJpgLayout.setVisibility(View.VISIBLE);
		encryptionLayout.setVisibility(View.VISIBLE);
		TextView errMsgView = findViewById(R.id.tv_err);
		if (enableInput) {
			errMsgView.setText(getResources().getString(
					R.string.decryption_fail));
		} else {
			errMsgView.setText(getResources().getString(R.string.file_locked ));
		}
		if (isPswError) {
			passwordEdit.setHint(getResources().getString(
					R.string.incorrect_password));
		} else {
			passwordEdit.setHint(getResources().getString(
					R.string.device_encryption_enter_psw));
		}
	}
	
	/**
	 * Keeps the first two slash parts of the date and the part after the first space: "A/B/C T"
	 * becomes "A/B/ T".
	 */
	private String formatTitleTime(String time) {
		String[] parts = time.split(" ");
		String[] dateParts = parts[0].split("/");
		return dateParts[0] + "/" + dateParts[1] + "/ " + parts[1];
	}
	
	private void deletePicFile(String path) {
		new File(path).delete();
	}
	/**
	 * Listeners are cleared before release so the GL view cannot call back into this closing
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// A failure to unregister is swallowed so the remaining cleanup still runs.
			unregisterAlarmListener();
		} catch (Exception e) {
			
		}
		
		if (glView != null) {
			glView.setOnGLModelEnableListener(null);
			glView.setOnPtzPlayListener(null);
			glView.release();
		}
		
		if (filePlayCtrl != null) {
			if (filePlayCtrl.isJpgPlaying()) {
				filePlayCtrl.stopJpg(jpgPlayId);
			}
			filePlayCtrl.registerOnJpgDecodedListener(null);
		}
		if (timer != null) {
			timer.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While downloading, the back key toggles the popup and is consumed; otherwise normal back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!downloading){
				return super.onKeyDown(keyCode, event);
			}
			resultText.setText(getResources().getString(R.string.alarm_image_downloading));
			toggleResultPopup();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the superclass call and relies on filePlayCtrl being set, which onCreate
		// ensures before views exist.
		filePlayCtrl.stopJpg(jpgPlayId);
	}
	
	/**
	 * 下载报警图片
	 */
	private void downloadAlarmPic() {
		// Resets the three download flags so callbacks from this new request are accepted, then
		// copies the stored alarm fields into the request object.
		refreshButton.setVisibility(View.GONE);
		downloading = true;
		downloadStopped = false;
		downloadDone = false;
		IXmInfoManager infoMgr = xmSystem.xmGetInfoManager(curAlarm.getAlarm()
				.getCameraId());
		XmAlarm xmAlarm = new XmAlarm();
		xmAlarm.setmAlarmCode(curAlarm.getAlarm().getAlarmCode());
		xmAlarm.setmAlarmMode(curAlarm.getAlarm().getAlarmMode());
		xmAlarm.setmAlarmType(curAlarm.getAlarm().getAlarmType());
		xmAlarm.setmBeginTime(curAlarm.getAlarm().getBeginTime());
		xmAlarm.setmCameraId(curAlarm.getAlarm().getCameraId());
		xmAlarm.setmCcid(curAlarm.getAlarm().getCcid());
		xmAlarm.setmClientId(curAlarm.getAlarm().getClientId());
		xmAlarm.setmRecordId(curAlarm.getAlarm().getRecordId());
		xmAlarm.setmTfState(curAlarm.getAlarm().getTfState());
		xmAlarm.setmEndTime(curAlarm.getAlarm().getEndTime());
		xmAlarm.setmDeviceId(curAlarm.getAlarm().getDeviceId());
		// 报警时间过久则不能下载
		try {
			// The begin time is round-tripped through a string before the expiry check. An expired
			// alarm posts message 6 after 100 ms and sends no request; a ParseException skips the
			// check and the download goes ahead.
			long beginTime = Long.parseLong(String.valueOf(curAlarm.getAlarm().getBeginTime()));//报警图片开始时间
			if (TimeUtils.isExpired(beginTime)) {
				downloadStopped = true; //下载图片失败
				messageHandler.sendMessageDelayed(messageHandler.obtainMessage(6),100L);
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The listener's onSuccess only means the request was accepted: it shows the progress bar
		// (message 5) and starts the countdown, while actual completion comes from
		// AlarmEventListener as message 2.
		infoMgr.xmDownloadAlarmPic(picDir, fileName, xmAlarm,
				new OnXmAlarmDownloadListener() {
					@Override
					public void onErr(XmErrInfo err) {
						if (!downloadDone) {
							handleError(err.errId, err.errCode);
							downloadStopped = true; //下载图片失败
							messageHandler.sendMessage(messageHandler.obtainMessage(1));
							timer.stop(); //取消任务
							Logger.log("Download alarm pic fail");
						}
					}

					@Override
					public void onSuccess() {
						if (!downloadDone) {
							messageHandler.sendMessage(messageHandler.obtainMessage(5));
							// The countdown is started through a post so the timer is driven from
							// the handler's thread.
							messageHandler.post(new Runnable() {
								public void run() {
									startCountdown();
								}
							});
						}
					}

					public void onTfCardNotExist() {
						if (!downloadDone) {
							timer.stop();
							downloadStopped = true;
							messageHandler.sendMessage(messageHandler.obtainMessage(4));
						}
						
					}
					
					public void onPicNotExist() {
						if (!downloadDone) {
							downloadStopped = true; //下载图片失败
							messageHandler.sendMessage(messageHandler.obtainMessage(3));
							timer.stop();
						}
					}	
				});
	}
	
	//下载成功
	private void onDownloadComplete() {
		downloading = false;
		File picFile = new File(picDir+"/"+fileName+".jpg");
		curAlarm.getAlarm().setPath(picDir+"/"+fileName+".jpg");
		alarmDao.updateInfo(curAlarm.getAlarm());
		if(picFile.exists()){
			checkAndShowJpg(picFile.getPath());
		}
	}
	private void gotoPlayback(final DbXmAlarm alarm,
			final List<XmRemoteFile> list, final long startTime,
			final long endTime) {
		XmLog.debug("RemoteFileSearch", "===== " + list);
		// Runs on the UI handler because it starts an activity and shows toasts; it needs the
		// device monitor and the alarm's camera, or shows a toast.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				DeviceMonitor devMonitor = (DeviceMonitor) ServiceRegistry
						.get("TAG_DEV_MONITOR");
				if (devMonitor == null) {
					ToastUtils.show(V2DownPicActivity.this, 
							R.string.goto_play_fail);
				} else {
					CameraInfo devInfo = devMonitor
							.getDevice(alarm.getCameraId());
					if (devInfo == null) {
						ToastUtils.show(V2DownPicActivity.this, 
								R.string.goto_play_fail);
					} else {
						Intent playback = new Intent(getContext(),
								V2DevicePlayActivity.class);
						playback.putExtra("ID",
								alarm.getCameraId());
						playback.putExtra("DEVINFORMATION",
								devInfo);
						
						playback.putParcelableArrayListExtra(
								"ListRemoteFile",
								(ArrayList) list);
						// The point 10 s before the alarm start is located in the recordings. The
						// last file containing it gives the index, and the percentage into that
						// file gives the position; for a file spanning 0 to 60000 ms and startTime
						// 40000, the point is 30000 and the position is 50. With no match, both
						// stay 0.
						int offsetMs = 10000;
						int targetIndex = 0;
						
						int targetPos = 0;
						for (int i = 0; i < list.size(); i++) {
							if ((startTime - offsetMs >= list.get(i)
									.getStartTime().toMillis(false))
									&& (startTime - offsetMs <= list.get(i)
											.getEndTime().toMillis(false))) {
								targetIndex = i;
								targetPos = (int) (1.0f * (startTime - offsetMs - list
										.get(i).getStartTime()
										.toMillis(false))
										/ (list.get(i).getEndTime()
										.toMillis(false) - list.get(i)
										.getStartTime().toMillis(false)) * 100.0f);
							}
						}
						playback.putExtra(
								"PlayRemoteFile",
								targetIndex);
						playback.putExtra("RemoteBeginTime",
								startTime);
						playback.putExtra("RemoteEndTime",
								endTime);
						playback.putExtra("PlayRemotePos",
								targetPos);
						XmLog.info("AAAAA", "CameraIdKey:" + alarm.getCameraId()
								+ ",targetIndex:" + targetIndex + ",targetPos:"
								+ targetPos + ",ListRemoteFile.size:"
								+ list.size() + ",beginms:" + startTime + ",endms:"
								+ endTime);
						startActivity(playback);
						finish();
						startActivityAnim();
					}
				}
			}
		});
	}
	
	//搜索录像
	private void searchRecord() {
		// The camera must be online, or a toast is shown and nothing is searched.
		final DbXmAlarm alarm = curAlarm.getAlarm();
		if (!isCameraOnline(alarm.getCameraId())) {
			ToastUtils.show(this, R.string.camera_is_not_online);
		} else {
			Calendar calendar = Calendar.getInstance();
			int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
			int dstOffset = calendar.get(Calendar.DST_OFFSET);
			// Alarm times are seconds; they become milliseconds minus the zone and daylight
			// offsets. At an offset of 3600000 ms and no daylight offset, a begin time of 7200
			// gives 3600000.
			final long beginMs = alarm.getBeginTime() * 1000L - (zoneOffset + dstOffset);
			final long endMs = alarm.getEndTime() * 1000L - (zoneOffset + dstOffset);
			Time start = new Time();
			// The search window is widened by 20 s on each side of the alarm.
			start.set(beginMs - 20000L);
			Time end = new Time();
			end.set(endMs + 20000L);
			showLoading(R.string.record_searching, false, 0);
			xmSystem.xmGetRemoteDeviceListFromNet(alarm.getCameraId(),
					start, end, new OnXmListener() {
						@Override
						public void onErr(XmErrInfo err) {
							hideLoading();
							ToastUtils.show(V2DownPicActivity.this, R.string.record_searching_fail);
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									playButton.setVisibility(View.VISIBLE);
								}
							});
							
						}
						@Override
						public void onSuc(Object obj) {
							// The result is cast to a list of remote files; an empty list offers
							// live view instead, and dialogs are shown through uiHandler posts.
							final List<XmRemoteFile> list = (List<XmRemoteFile>) obj;
							hideLoading();
							if (list.size() == 0) {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										showNoResultDialog();
									}
								});
							} else {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										showGotoLookDialog(alarm, list, beginMs, endMs);
									}
								});
							}
						}
			});
		}
	}
	
	//显示跳转到录像的对话框
	private void showGotoLookDialog(final DbXmAlarm alarm,
			final List<XmRemoteFile> list, final long startTime,
			final long endTime) {
		// Built anew each time, so that its buttons act on this search's recordings.
		downloadDialog = new ConfirmDialog(this);
		downloadDialog
				.setPositiveButton(R.string.record_goto_look,
						new ConfirmDialog.ConfirmListener() {
							@Override
							public void onConfirm() {
								gotoPlayback(alarm, list, startTime, endTime);
							}
						})
				.setNegativeButton(R.string.cancel, new ConfirmDialog.CancelListener() {
							@Override
							public void onCancel() {
								playButton.setVisibility(View.VISIBLE);
							}
						})
				.setMessage(R.string.recoed_search_finish_tip);
		downloadDialog.show();
	}
	
	//显示没有录像的对话框
	private void showNoResultDialog() {
		
		// Built once and reused, since its buttons do not depend on the search result, unlike
		// downloadDialog.
		if (noResultDialog == null) {
			noResultDialog = new ConfirmDialog(this);
			noResultDialog.setPositiveButton(
							R.string.realTime,
							new ConfirmDialog.ConfirmListener() {
								@Override
								public void onConfirm() {
									gotoRealTime();
								}
							})
					.setNegativeButton(R.string.cancel, new ConfirmDialog.CancelListener() {
								@Override
								public void onCancel() {
									playButton.setVisibility(View.VISIBLE);
								}
							})
					.setMessage(R.string.recoed_searching_result_none);
		}
		noResultDialog.show();
	}
	
	//跳转到实时
	private void gotoRealTime() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Uses the camera id from the launching intent, not the alarm's own camera id.
				Intent livePlay = new Intent(getContext(),
						V2DevicePlayActivity.class);
				livePlay.putExtra("ID", cameraId);
				startActivity(livePlay);
				finish();
				startActivityAnim();
			}
		});
	}
	
	/**
	 * Reports offline whenever the device monitor or the camera entry is missing.
	 */
	private boolean isCameraOnline(int cameraId) {
		DeviceMonitor dm = (DeviceMonitor) ServiceRegistry
				.get("TAG_DEV_MONITOR");
		if (dm != null) {
			CameraInfo camera = dm.getDevice(cameraId);
			if (camera != null) {
				return camera.isOnline();
			}
		}
		return false;
	}
	
	/**
	 * Follows the same one-retry rule as showJpg: the first failed decode deletes and downloads
	 * again, and a second posts failure message 1.
	 */
	private void showPicFile(String path) {
		Bitmap images = BitmapFactory.decodeFile(path);
		if (images != null) {
			playJpgLayout.setVisibility(View.VISIBLE);
			glView.setVisibility(View.INVISIBLE);
			previewImage.setImageBitmap(images);
			previewImage.setVisibility(View.VISIBLE);
		} else if (!decryptTried) {
			decryptTried = true;
			clearLocalPic();
		} else {
			messageHandler.sendMessage(messageHandler.obtainMessage(1));
		}
	}
	
	/**
	 * The cleared path is saved to the alarm table so a later visit downloads again. Views are
	 * hidden before the new download starts; this is also the refresh button's action.
	 */
	private void clearLocalPic() {
		File f = new File(picDir+"/"+fileName+".jpg");
		if(f.exists()){
			f.delete();
		}
		curAlarm.getAlarm().setPath(null);
		alarmDao.updateInfo(curAlarm.getAlarm());
		
		playJpgLayout.setVisibility(View.GONE);
		glView.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		downloadAlarmPic();
	}
	/**
	 * Ticks every 1000 ms from a count of 10, which gives the download about eleven seconds to
	 * report success.
	 */
	private void startCountdown() {
		timer.start(1000L,true);
		timer.setCount(10);
	}
	
	private void registerAlarmListener() {
		alarmListener = new V2DownPicActivity.AlarmEventListener();
		// Receives progress and success events for alarm picture downloads; onDestroy unregisters
		// it.
		xmSystem.xmGetSysEventDistributor()
				.registerOnAlarmDownListener(alarmListener);
	}
	private void unregisterAlarmListener() {
		xmSystem.xmGetSysEventDistributor().unregisterOnAlarmDownListener(
				alarmListener);
	}
	
	//下载图片的函数的处理
	private class AlarmEventListener implements XmSysEvent.OnAlarmDownListener {
		@Override
		public void onDownloadStart() {
		}
		
		@Override
		public void onDownloadSuccess() {
			// Success counts only once, and only if no failure, timeout or expiry has already
			// stopped the download.
			if (!downloadStopped && !downloadDone) {
				downloadDone = true;
				messageHandler.sendMessage(messageHandler.obtainMessage(2));
				Logger.log("Download alarm pic suc");
			}
		}

		@Override
		public void onDownloadProgress(int progress) {
			// Progress is passed on as message 0 with the value in arg1, against the bar's maximum
			// of 100.
			Message msg = messageHandler.obtainMessage(0);
			msg.arg1 = progress;
			messageHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Holds the activity weakly. dispatchMessage drops both messages and posted runnables once the
	 * activity has been collected, so queued work never touches a dead screen.
	 */
	private static class MessageHandler extends Handler {
		WeakReference<V2DownPicActivity> reference;
		
		MessageHandler(V2DownPicActivity activity) {
			reference = new WeakReference<>(activity);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			if (reference.get()!= null) {
				super.dispatchMessage(msg);
			}
		}
		
		@Override
		public void handleMessage(Message msg) { //更新UI的界面
			if (reference.get() == null) {
				return;
			}
			// Codes are 0 progress, 1 failure, 2 success, 3 picture missing, 4 no storage card, 5
			// download started and 6 alarm too old. Failure codes show the popup through
			// showResultPopup and switch to the refresh button; unlike 1, 3 and 4, code 6 leaves
			// the play button as it is.
			switch (msg.what) {
				case 0: //下载进度
					reference.get().progressBar.setProgress(msg.arg1);
					break;
				case 1: //下载图片失败
					reference.get().resultText.setText(
							R.string.alert_picture_downloading_failure);
					reference.get().showResultPopup();
					reference.get().progressBar.setProgress(0);
					reference.get().progressBar.setVisibility(View.GONE);
					reference.get().setDownloadingState(true);
					reference.get().playButton.setVisibility(View.VISIBLE);
					reference.get().downloading = false;
					break;
				case 2: //下载图片成功
					// Closes a downloading popup the user may have opened with back before the
					// picture is shown.
					if (reference.get().resultPopup.isShowing()) {
						reference.get().resultPopup.dismiss();
					}
					reference.get().progressBar.setVisibility(View.GONE);
					reference.get().onDownloadComplete();
					reference.get().shareDeleteLayout.setVisibility(View.VISIBLE);
					break;
				case 3: //图片不存在
					reference.get().resultText.setText(
							R.string.alert_picture_downloading_failure_overficeday);
					reference.get().showResultPopup();
					reference.get().progressBar.setProgress(0);
					reference.get().progressBar.setVisibility(View.GONE);
					reference.get().setDownloadingState(true);
					reference.get().downloading = false;
					reference.get().playButton.setVisibility(View.VISIBLE);
					break;
				case 4: //没有SD卡
					reference.get().resultText.setText(
							R.string.unable_to_download_as_no_sd_card_was_found);
					reference.get().showResultPopup();
					reference.get().progressBar.setProgress(0);
					reference.get().progressBar.setVisibility(View.GONE);
					reference.get().setDownloadingState(true);
					reference.get().downloading = false;
					reference.get().playButton.setVisibility(View.VISIBLE);
					break;
				case 5: //开始下载
					// Ignored after success, so a late start message cannot cover a picture that
					// has already been shown with the default image.
					if (!reference.get().downloadDone) {
						reference.get().progressBar.setProgress(0);
						reference.get().refreshButton.setVisibility(View.GONE);
						reference.get().progressBar.setVisibility(View.VISIBLE);
						reference.get().defaultImage.setBackground(reference.get().getResources()
								.getDrawable(R.drawable.camera_offline_default));
						reference.get().defaultImage.setVisibility(View.VISIBLE);
					}
					break;
				case 6: //报警时间过久
					reference.get().resultText.setText(R.string.alert_picture_downloading_failure_overficeday);
					reference.get().showResultPopup();
					reference.get().progressBar.setProgress(0);
					reference.get().progressBar.setVisibility(View.GONE);
					reference.get().setDownloadingState(true);
					reference.get().downloading = false;
					break;
				default:
					break;
			}
		}
	}
	//图片的解码回调
	private class JpgDecodedListener implements OnJpgDecodedListener {
		/**
		 * Decoded frames are handled on the UI handler. A non-null bitmap fills the preview. A
		 * null one triggers the one delete-and-download retry, or after that marks playback
		 * failed, stops it and posts failure message 1.
		 */
		public void onJpgDecoded(final Bitmap bitmap) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (bitmap != null) {
						previewImage.setImageBitmap(bitmap);
					} else {
						if (!decryptTried) {
							decryptTried = true;
							clearLocalPic();
						} else {
							playFailed = true;
							if (filePlayCtrl.isJpgPlaying()) {
								filePlayCtrl.stopJpg(jpgPlayId);
							}
							messageHandler.sendMessage(messageHandler.obtainMessage(1));
						}
					}
				}
			});
		}
	}
	private boolean shareRequested = false;
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the loading indicator shown before the share sheet opened.
		if (shareRequested) {
			hideLoading();
		}
		if (glView != null) {
			// The GL view follows the activity's resume and pause so its rendering surface is
			// paused while the screen is hidden.
			glView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (glView != null) {
			glView.onPause();
		}
	}
	
}
