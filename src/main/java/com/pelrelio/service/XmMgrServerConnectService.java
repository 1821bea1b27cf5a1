/*
 * Keeps a signed-in, non-local account connected to the manager server. It listens for connection
 * state changes, and after a disconnect it retries sign-in about once a second until a sign-in
 * succeeds or a minute has passed; at that point it broadcasts a timeout intent and stops
 * retrying. disconnectTime and lastRetryTime are shared between the listener callback and the
 * retry chain. The listener is registered in onCreate and removed in onDestroy.
 */
package com.pelrelio.service;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelrelio.base.BaseService;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.handler.WeakHandler;

/**
 * 持续连接服务
 */

public class XmMgrServerConnectService extends BaseService implements OnXmMgrConnectStateChangeListener{
    private IXmSystem system;
    private WeakHandler<XmMgrServerConnectService> handler = new WeakHandler<>(this);
    /**
     * Time of the last disconnect in milliseconds; 0 means connected or signed in again since
     * then.
     */
    private long disconnectTime = 0;
    private long lastRetryTime = 0;

    /**
     * Each failed sign-in schedules another call one second later, so this forms a retry chain.
     * The chain ends on success or on timeout.
     */
    private void retrySignin(){
        long current = System.currentTimeMillis();
        //1秒内不重复重试
        if(current - lastRetryTime < 1000l){
            return;
        }
        lastRetryTime = current;
        // Timeout check: with a disconnect at 0 ms and a retry at 61000 ms, 61000 >= 60000, so the
        // broadcast is sent and no further sign-in is scheduled.
        if(disconnectTime != 0 && !system.isXmMgrConnected() && System.currentTimeMillis() - disconnectTime >= 1000l * 60){
            //超时未连接上,发送广播
            Intent intent = new Intent("com.pelrelio.mgr.connect.outtime");
            sendBroadcast(intent);
        }else{
            system.xmMgrSignin(new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo e) {
                    //延迟1秒重试
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retrySignin();
                        }
                    }, 1000L);
                }
                @Override
                public void onSuc() {
                    // Success clears the disconnect mark so later timeout checks start fresh.
                    disconnectTime = 0;
                }
            });
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // system must be set before registering, since onChange uses it as soon as events arrive.
        system = XmSystemProvider.getSystem();
        system.xmGetSysEventDistributor().registerOnXmMgrConnectStateChangeListener(this);
    }

    @Override
    public void onChange(boolean connected) {
        if(!connected){
            disconnectTime = System.currentTimeMillis();
            // Local accounts and the no-account case are never retried; only the disconnect time
            // is recorded.
            if(system.xmGetCurAccount() != null && !system.xmGetCurAccount().isLocal()){
                retrySignin();
            }
        }else{
            disconnectTime = 0;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        system.xmGetSysEventDistributor().unregisterOnXmMgrConnectStateChangeListener(this);
    }
}
