/*
 * Handles incoming Firebase messages. Every message first appends a timestamp line to the private
 * file "data". Only when the "sp_key_alarm_logout" preference is true does it log the message and
 * show a notification, and only while the app is not visible. The payload's "messageType" value
 * picks call (1) or alarm (anything else, or missing), which sets the intent extra, the channel
 * and the sound. Tapping the notification sends a broadcast to XgReceiver.
 */
package com.pelrelio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.log.Logger;
import com.pelrelio.xgreceicer.XgReceiver;
import com.nordaren.utils.log.XmLog;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PwFirebaseMessagingService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Logger.log("GCM MESSAGE RECEIEVE");

    writeLogToFile();

    SharedPreferences sp =
        this.getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
    // Defaults to false, so if the preference was never stored, no notification is shown.
    if (sp.getBoolean("sp_key_alarm_logout", false)) {
      showNotification(remoteMessage);

      XmLog.debug("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

      if (remoteMessage.getData().size() > 0) {
        XmLog.info("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
      }

      if (remoteMessage.getNotification() != null) {
        XmLog.info("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
      }
    }
  }

  private void showNotification(RemoteMessage remoteMessage) {
    // While the app is in the foreground, nothing is posted.
    if (!BaseActivity.isAppVisible()) {

      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      // 为true 的时候 就添加消息到通知栏中
      Intent intent = new Intent(PwFirebaseMessagingService.this,
          XgReceiver.class);
      int messageType = 0;

      intent.setAction(getPackageName() + ".xg.staticreceiver");
      String messageTypeText = remoteMessage.getData().get("messageType");
      if (messageTypeText != null) {
        // A missing "messageType" leaves 0, which is handled as an alarm.
        messageType = Integer.valueOf(messageTypeText);
      }
      if (messageType == 1) {
        intent.putExtra("detail", "call");
      } else {
        intent.putExtra("detail", "alarm");
      }

      PendingIntent pIntent =
          PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
          R.drawable.app_launcher);
      Notification.Builder builder = new Notification.Builder(this);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8+ shows it only on a channel, with the channel's sound
        // Channel ids are "fcm_call" and "fcm_alarm"; only the call channel gets the custom
        // answering sound, and alarms use the channel's default sound.
        NotificationChannel channel = new NotificationChannel(messageType == 1 ? "fcm_call" : "fcm_alarm", messageType == 1 ? "call" : "alarm", NotificationManager.IMPORTANCE_HIGH);
        if (messageType == 1) channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.answering), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        notificationManager.createNotificationChannel(channel);
        builder.setChannelId(channel.getId());
      }
      // Title and text come from the "title" and "message" keys of the data payload, not from the
      // notification payload.
      Notification notification = builder.setContentTitle(remoteMessage.getData().get("title"))
          .setSmallIcon(R.drawable.app_launcher, 100).setLargeIcon(largeIcon)
          .setContentText(remoteMessage.getData().get("message")).setAutoCancel(true).setContentIntent(pIntent)
          .setWhen(System.currentTimeMillis()).build();

      // These sound fields take effect before Android 8; from then on the channel's sound is used.
      if (messageType == 1) {
        notification.sound = Uri.parse("android.resource://" + getPackageName() + "/"
            + R.raw.answering);
      } else {
        notification.defaults |= Notification.DEFAULT_SOUND;
      }

      // Fixed id 0 makes each new notification replace the previous one in the status bar.
      notificationManager.notify(0, notification);
    }
  }

  private void writeLogToFile() {
    // 获取当前时间
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
    Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
    // Produces one line per message, in the year-month-day-time pattern above, followed by a
    // newline.
    String str = formatter.format(curDate) + "\n";
    FileOutputStream fileOutputStream;
    BufferedWriter bufferedWriter = null;

    try {
      // 调用 openFileOutput 方法，创建一个名为 data 的输出流文件
      fileOutputStream = openFileOutput("data", Context.MODE_APPEND);
      // 获取 BufferedWriter 对象，写入文件内容
      bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
      bufferedWriter.write(str);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (bufferedWriter != null) {
        try {
          // Closing the writer flushes the buffered text and closes the underlying file stream.
          bufferedWriter.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

}
