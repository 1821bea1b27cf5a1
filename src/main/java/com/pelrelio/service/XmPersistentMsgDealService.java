/*
 * Stores incoming alarms and cleans up after deleted devices. Alarm events from the system event
 * distributor are copied into a DbXmAlarm and posted to a private looper thread. That thread
 * inserts the alarm and a reduced DbXmNewAlarm record, then broadcasts the alarm. Device-deletion
 * events run on the caller's thread and remove the device row and its thumbnail, its alarms and
 * their files, and its new-alarm rows. onCreate starts the handler thread before registering the
 * listeners, because onAlarm posts to handler; onDestroy unregisters and quits that looper.
 */
package com.pelrelio.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelrelio.base.BaseService;
import com.pelrelio.base.PelrelioApplication;
import com.pelrelio.db.DaoManager;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.pelrelio.myutil.log.Logger;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.log.XmLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 报警持久化服务
 */

public class XmPersistentMsgDealService extends BaseService {
    private IXmSystem system;
    private IAlarmDao alarmDao;
    private INewAlarmDao newAlarmDao;
    private IDeviceDao deviceDao;
    private Handler handler;
    private IXmSysEventDistributor sysEventDistributor;
    /**
     * Monitor used to hand the handler created on the worker thread back to onCreate.
     */
    private final Object lock = new Object();

    private SysEventListener listener = new SysEventListener();

    private class SysEventListener implements XmSysEvent.OnAlarmListener, XmSysEvent.OnDevDeleteListener{
        @Override
        public void onAlarm(XmAlarm alarm) {
            // Type 40 alarms also record the camera id in application state; they are still stored
            // like any other alarm.
            if (alarm.getmAlarmType()==40){
                PelrelioApplication.getInstance().setState(alarm.getmCameraId());
                Logger.log("service onAlarm:"+alarm.getmCameraId());

            }
            DbXmAlarm dbAlarm = new DbXmAlarm();
            dbAlarm.setAlarmCode(alarm.getmAlarmCode());
            dbAlarm.setAlarmMode(alarm.getmAlarmMode());
            dbAlarm.setAlarmType(alarm.getmAlarmType());
            dbAlarm.setBeginTime(alarm.getmBeginTime());
            dbAlarm.setEndTime(alarm.getmEndTime());
            dbAlarm.setCameraId(alarm.getmCameraId());
            dbAlarm.setCcid(alarm.getmCcid());
            dbAlarm.setClientId(alarm.getmClientId());
            dbAlarm.setDeviceId(alarm.getmDeviceId());
            dbAlarm.setRecordId(alarm.getmRecordId());
            dbAlarm.setTfState(alarm.getmTfState());

            // What code 10 is the only case AlarmMsgHandler handles, so database inserts run one
            // at a time on the worker thread, in arrival order.
            Message msg = handler.obtainMessage(10);
            msg.obj = dbAlarm;
            msg.sendToTarget();
        }

        @Override
        public void onDeviceDeleted(int cameraId) {
            XmAccount account = system.xmGetCurAccount();
            // With no account, or a demo account, nothing is deleted.
            if(null == account || account.isDemo()){
                return ;
            }
            // Every delete is keyed by the account's user id, which the alarm tables store as the
            // client id.
            deleteDevice(account.getmUserId(),cameraId);
            deleteAlarms(account.getmUserId(),cameraId);
            deleteNewAlarms(account.getmUserId(),cameraId);
        }
    }



    /**删除摄像机设备*/
    private void deleteDevice(int clientId, int cameraId){
        // The DAO is fetched again here rather than taken from the field; if it is null, the
        // deletion is skipped.
        IDeviceDao deviceDao = DaoManager.getDeviceDao(this);
        if(null == deviceDao){
            return;
        }
        DbXmDevice device = deviceDao.queryByKey(clientId,cameraId);
        if(device != null){
            // The thumbnail file is removed before the row that holds its path.
            if(!TextUtils.isEmpty(device.getTinyImgFilePath())){
                deleteFileX(device.getTinyImgFilePath());
            }
            deviceDao.RemoveBykey(clientId,cameraId);
        }
    }

    private void deleteFileX(String path){
        File file = new File(path);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && !file.isDirectory()) {
            try{
                if(!file.delete()){
                    XmLog.error("DeleteFile","delete file:" + path + " err !");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void deleteAlarms(int clientId, int cameraId){
        IAlarmDao alarmDao = DaoManager.getAlarmDao(this);
        if(null == alarmDao){
            return;
        }
        List<DbXmAlarm> alarmList = alarmDao.queryAllByUserIdAndCameraId(clientId, cameraId);
        // With no matching alarms, no files are touched and no broadcast is sent.
        if(null == alarmList || alarmList.size() == 0){
            return;
        }
        for(DbXmAlarm alarm:alarmList){
            if(!TextUtils.isEmpty(alarm.getPath())){
                deleteFileX(alarm.getPath());
            }
        }
        // Rows are removed after their files, and the delete broadcast goes out only when
        // something was removed.
        alarmDao.remove(alarmList);

        Intent intent = new Intent();
        intent.setAction("ALARM_DELETE_ACTION");
        sendBroadcast(intent);
    }

    private void deleteNewAlarms(int clientId, int cameraId){
        INewAlarmDao newAlarmDao = DaoManager.getNewAlarmDao(this);
        if(null == newAlarmDao){
            return;
        }
        // New-alarm rows hold no file paths, so only the rows are deleted.
        newAlarmDao.deleteByCameraId(clientId, cameraId);
    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        alarmDao = DaoManager.getAlarmDao(this);
        newAlarmDao = DaoManager.getNewAlarmDao(this);
        deviceDao = DaoManager.getDeviceDao(this);
        system = XmSystemProvider.getSystem();
        sysEventDistributor = system.xmGetSysEventDistributor();
        // Blocks until handler exists, so the listeners registered next can post to it.
        ensureHandlerThread();
        sysEventDistributor.registerOnAlarmListener(listener);
        sysEventDistributor.registerOnDevDeleteListener(listener);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        super.onTaskRemoved(rootIntent);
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
    public void onDestroy() {
        super.onDestroy();
        sysEventDistributor.unregisterOnAlarmListener(listener);
        sysEventDistributor.unregisterOnDevDeleteListener(listener);
        if(null != handler){
            // Quitting the looper makes Looper.loop return, which ends the worker thread.
            handler.getLooper().quit();;
            handler = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }


    /**在子线程中创建消息处理Handler，并等待创建完成*/
    private void ensureHandlerThread(){
        // Creates the thread only once. Callers return only after handler is non-null.
        if(null == handler){
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // The handler is built after Looper.prepare on the new thread, so its messages
                    // run on that thread's looper.
                    Looper.prepare();
                    handler = new AlarmMsgHandler(XmPersistentMsgDealService.this);
                    synchronized (lock){
                        lock.notifyAll();
                    }
                    Looper.loop();
                }
            };

            Thread thread = new Thread(run);
            thread.start();

            // checked under the lock, so the worker's notify can't come between check and wait
            synchronized (lock){
                // The loop rechecks handler after every wake, covering spurious wakeups. An
                // interrupt is printed and the wait simply resumes.
                while(null == handler){
                    try{
                        lock.wait();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static class AlarmMsgHandler extends Handler{
        /**
         * A weak reference, so queued messages do not keep the service alive; once it is
         * collected, messages are dropped.
         */
        private WeakReference<XmPersistentMsgDealService> serviceRef;

        public AlarmMsgHandler(XmPersistentMsgDealService service){
            serviceRef = new WeakReference<XmPersistentMsgDealService>(service);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(null == (serviceRef.get())){
                return;
            }
            switch (msg.what){
                case 10:
                    DbXmAlarm instance = (DbXmAlarm)msg.obj;

                    DbXmNewAlarm newInstance = new DbXmNewAlarm();
                    // The new-alarm record carries only the user, camera, time range and record id
                    // from the full alarm.
                    newInstance.setUserId(instance.getClientId());
                    newInstance.setCameraId(instance.getCameraId());
                    newInstance.setBeginTime(instance.getBeginTime());
                    newInstance.setEndTime(instance.getEndTime());
                    newInstance.setRecordId(instance.getRecordId());

                    // Both records are inserted before the broadcast, so receivers of the
                    // "ActionData" extra can find them in the database.
                    serviceRef.get().alarmDao.insert(instance);
                    serviceRef.get().newAlarmDao.insert(newInstance);
                    Intent intent = new Intent("com.xm.NewAlarmAction");
                    intent.putExtra("ActionData", instance);
                    serviceRef.get().sendBroadcast(intent);
                    break;
            }
        }
    }
}
