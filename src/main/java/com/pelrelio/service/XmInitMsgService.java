/*
 * Runs xmSystem initialisation once per process, choosing a country, and sometimes a dev server
 * code, from stored preferences and device location. onStartCommand calls beginXmSysInit, which
 * first schedules an InitTimer from the stored "keyServerCodeDev" or "keyCountryPolitical" value
 * and then starts location. The location callback goes on to beginNewInitTask with the found
 * country, or to beginDefaultInitTask with "CN" on error or an empty result. beginNewInitTask may
 * stop the running timer and start a new one, or relocate an inited system. An InitTimer
 * reschedules itself after each init error until its retries are disabled.
 */
package com.pelrelio.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.pelrelio.base.BaseService;
import com.pelrelio.myutil.location.LocationHelper;
import com.pelrelio.myutil.log.Logger;
import com.xm.logger_lib.ActionLogger;
import com.xm.logger_lib.KeyValue;
import com.xm.logger_lib.LogType;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.XmLog;
import com.nordaren.utils.timer.BackPressTimer;

public class XmInitMsgService extends BaseService{

	/**
	 * Static, so it outlives this service instance, which stops itself on every start command; it
	 * keeps init from being triggered twice in one process.
	 */
	private static boolean initTriggered = false;
    private InitTimer initTimer;
	private IXmSystem xmSystem;
    private Handler handler;
	private SharedPreferences preferences;
    private LocationListener locationListener;
    /**
     * Set just before location starts, and used only to log how long location took.
     */
    long locationStartTime = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private String getDefaultCountryCode(){
	    // Used only when location gives no country and nothing is stored.
	    return "CN";
    }

    /**
     * Both callbacks end the Init action log that onStartCommand began, then hand off to one of
     * the two init paths.
     */
    private class LocationListener implements LocationHelper.LocationCallback{

        @Override
        public void onGetCountry(String countryCode) {
            XmLog.debug("Location","-Location--onGetCountry---"+countryCode);
            ActionLogger.append(LogType.Init,new KeyValue("curlocation",countryCode),
                    new KeyValue("log","#location success:"+countryCode));
            ActionLogger.end(LogType.Init,false,
                    new KeyValue[]{new KeyValue("locationend","")});

            // An empty country is handled like a location error.
            if (TextUtils.isEmpty(countryCode)){
                beginDefaultInitTask();
            }else {
				beginNewInitTask(countryCode);
				Logger.log("------location suc use time:"+(System.currentTimeMillis()-locationStartTime));
			}
        }

        @Override
        public void onErr(int code) {
            XmLog.debug("Location","-Location--onErr---"+code);
            ActionLogger.end(LogType.Init,true, new KeyValue[]{new KeyValue("locationend",""),
                    new KeyValue("log","#location error:"+code)});
            beginDefaultInitTask();
			Logger.log("------location fai use time:" + (System.currentTimeMillis() - locationStartTime));
        }
    }

    private void beginNewInitTask(String countryCode){
        Logger.log("==XmInitMsgService beginNewInitTask countryCode:{}", countryCode);
        if (!TextUtils.isEmpty(countryCode)) {

            final String country = countryCode;
            // Read before the commit below overwrites it, so the comparison sees the previously
            // stored country.
            final String lastLocationCountryCode = preferences.getString("keyCountryPolitical", "");
            final String devServerCode = preferences.getString("keyServerCodeDev", "");

            preferences.edit().putString("keyCountryPolitical", countryCode).commit();

            // Maps the country to a server code and stores it under "keycountry2servecode" plus
            // the country, for example "keycountry2servecode" + "US"; errors are ignored.
            xmSystem.xmParseCountryCodeToServerCode(this, countryCode, new OnXmListener() {
                public void saveServerCode(String serverCode) {
                    preferences.edit().putString("keycountry2servecode"+country, serverCode).commit();
                }

                @Override
                public void onSuc(Object o) {
                    saveServerCode((String) o);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }
            });


            // When a dev server code is stored, beginXmSysInit has already scheduled init with it,
            // so the new location only updates the stored country.
            if (TextUtils.isEmpty(devServerCode)) {//dev check
                // Same non-empty country as last time: the timer from beginXmSysInit already inits
                // with it.
                if (lastLocationCountryCode.equals(countryCode)) {
                    Logger.log("==XmInitMsgService beginNewInitTask lastLocationCountryCode.equals(countryCode) countryCode:{}", country);
                    return;
                } else {
                    // The timer for the previous country is cancelled, and its retries stop, before
                    // this task inits or relocates for the new one.
                    if (initTimer != null) {
                        initTimer.stop();
                        initTimer.setRetryDisabled(true);
                    }
                    // For example, stored "CN" and located "US": the old timer is stopped, then
                    // either an inited system is relocated or a fresh init is scheduled for "US".
                    if (xmSystem.isInited()) {
                        // relocate country
                        Logger.log("==XmInitMsgService beginNewInitTask beginRelocate countryCode:{}", countryCode);
                        relocateCountry(countryCode);
                    } else {
                        // new login country
                        Logger.log("==XmInitMsgService beginNewInitTask start init countryCode:{}", countryCode);
                        initTimer = new InitTimer(countryCode, "");
                        initTimer.schedule();
                    }
                }
            }
        }
    }

       private void beginDefaultInitTask(){
        final String lastLocationCountryCode = preferences.getString("keyCountryPolitical", "");
        final String devServerCode = preferences.getString("keyServerCodeDev", "");
        // Runs only when neither a country nor a dev code is stored; otherwise beginXmSysInit has
        // already scheduled an init from the stored value.
        if (!(TextUtils.isEmpty(lastLocationCountryCode) && TextUtils.isEmpty(devServerCode))){
            Logger.log("==XmInitMsgService beginDefaultInitTask already inited");
            return;
        }
        Logger.log("==XmInitMsgService beginDefaultInitTask init");

        initTimer = new InitTimer(getDefaultCountryCode(), "");
        initTimer.schedule();
    }

    private void relocateCountry(final String countryCode){
        // With a current account only the broadcast is sent; without one the country is relocated.
        if (xmSystem.xmGetCurAccount() != null){
            sendLocationChangeBroadcast();
        }else {
            xmSystem.xmReLocateCountry(countryCode, new OnXmListener() {
                public void onRelocated(String country) {

                }

                @Override
                public void onSuc(Object o) {
                    onRelocated((String) o);
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    // retry until the relocation succeeds
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relocateCountry(countryCode);
                        }
                    },500);
                }
            });
        }
    }
	private void beginXmSysInit() {
		final String lastCountry = preferences.getString("keyCountryPolitical", "");
		final String devServercode = preferences.getString("keyServerCodeDev", "");
		Logger.log("==XmInitMsgService beginXmSysInit lastCountry:{} devServercode:{}", new Object[]{lastCountry, devServercode});
		// A stored dev server code takes precedence over the country; when both are empty, no init
		// is scheduled until location reports back.
		if (!TextUtils.isEmpty(devServercode)){
            Logger.log("==XmInitMsgService begin initTimer1");
			ActionLogger.append(LogType.Init,new KeyValue("lastlocation",lastCountry));
            initTimer = new InitTimer(lastCountry,devServercode);
            initTimer.schedule();
        }else if (!TextUtils.isEmpty(lastCountry)){
            Logger.log("==XmInitMsgService begin initTimer2");
			ActionLogger.append(LogType.Init,new KeyValue("lastlocation",lastCountry));
            initTimer = new InitTimer(lastCountry,"");
            initTimer.schedule();
        }

		// Location starts in every case. Without the permission it counts as a location error:
		// the default init runs when nothing was stored.
		try {
			locationStartTime = System.currentTimeMillis();
			Logger.log("==XmInitMsgService beginLocation");
			// LocationHelper may throw SecurityException, which is handled like a location error
			// below.
			beginLocation();
		}catch (SecurityException e){
			e.printStackTrace();
			beginDefaultInitTask();
		}
	}

    private void beginLocation(){
        locationListener = new LocationListener();
        ActionLogger.append(LogType.Init,new KeyValue("locationbegin",""));
        LocationHelper.startLocation(this,locationListener);
    }

	private void sendLocationChangeBroadcast() {
        // The broadcast goes out after 2 seconds with the action "LOCATION_CHANGE_ACTION".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("LOCATION_CHANGE_ACTION");
                sendBroadcast(intent);
            }
        },2000);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e("OnLog", "----XmInitMsgService----onStart----------");
		Logger.log("===XmInitMsgService started====");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		xmSystem = XmSystemProvider.getSystem();
		// Posts the delayed relocation retries and the broadcast.
		handler = new WeakHandler<>(this);
		preferences = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log("==XmInitMsgService----onStartCommand----------"+ AppUtils.isInProcess(this,getPackageName())+" "+getPackageName()+" "+initTriggered);
		// Init starts only when isInProcess holds for the package name, and only once per process
		// while xmSystem is not inited.
		if (AppUtils.isInProcess(this, getPackageName())) {
            Logger.log("==XmInitMsgService isInProcess");
			// The flag is set after beginXmSysInit, so a later start command in the same process
			// does nothing here.
			if (!initTriggered && !xmSystem.isInited()) {
				ActionLogger.begin(LogType.Init);
				beginXmSysInit();
				initTriggered = true;
			}
		}

		// The service stops itself after every start command; work already started is left to the
		// timers and callbacks.
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs one init attempt for a fixed country and server code, and is also the listener for the
	 * result of that attempt.
	 */
	private class InitTimer extends BackPressTimer implements OnXmSimpleListener {
		private String countryCode;
        private String serverCode;
		private boolean retryDisabled = false;
        InitTimer(String countryCode,String serverCode) {
			super(false);
            this.countryCode = countryCode;
            this.serverCode = serverCode;
		}

		@Override
		public void doInTask() {
		    XmLog.info("AAAAA", "=====InitTimer=====  doInTask");
            // An empty country makes the task do nothing.
            if (!TextUtils.isEmpty(countryCode)) {
                Logger.log("==XmInitMsgService beginInit==");
                // Without a server code, init uses the country alone; with one, it passes both.
                if (TextUtils.isEmpty(serverCode)){
                    xmSystem.xmInit(getApplicationContext(), countryCode, this);
                }else {
                    xmSystem.xmInitWithServerCodeAndCountryCode(getApplicationContext(),serverCode,countryCode, this);
                }
                Logger.log("==XmInitMsgService endInit==");
            }
		}

		void setRetryDisabled(boolean retryDisabled) {
			this.retryDisabled = retryDisabled;
		}

		void schedule() {
			// The first attempt runs after 100 ms.
			startDelayed(100);
		}

		@Override
		public void onErr(XmErrInfo xmErrInfo) {
			ActionLogger.append(LogType.Init,new KeyValue("errcode","" + xmErrInfo.errCode));
			// Reschedules itself every 500 ms after each error until setRetryDisabled(true) is
			// called, which beginNewInitTask does when the country changes.
			if (!retryDisabled) {
				startDelayed(500);
			}
		}

		@Override
		public void onSuc() {
            // Success ends the Init action log that onStartCommand began.
            ActionLogger.end(LogType.Init,true,new KeyValue[]{new KeyValue("initend","")});
		}
	}

}
