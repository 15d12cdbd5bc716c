/*
 * Turns pushed XML messages into system notifications through static helpers; the service itself
 * does nothing and cannot be bound. dealMOAPush reads fields from the message and builds the tap
 * intent, then notifyMessage posts it. Each post uses the next value of a static counter as the
 * notification id.
 */
package com.quaralia.ztb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.ztb.ui.tbtx.TbtxDetailView;
import com.quaralia.ztbhb.R;

public class MainService extends Service {
    public static String ServiceName = "EpointMainService_ztb";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static boolean isCheckTreadRun = true;

    /**
     * 处理MOA推送过来的信息
     */
    public static void dealMOAPush(Context con, String messageString) {
        // 通知是否打开
        if (messageString != null
                && con.getResources().getString(R.string.notificationflag).equals("1")) {
            String bs = messageString;
            String Content = StringHelp.getXMLAtt(bs, "Content");
            String MessageGuid = StringHelp.getXMLAtt(bs, "MessageGuid");
            String UseType = StringHelp.getXMLAtt(bs, "UseType");
            String type = StringHelp.getXMLAtt(bs, "Type");

            Intent intent = new Intent();
            String ticker = "";
            // A unique action per call keeps intents distinct under Intent.filterEquals, so a new
            // PendingIntent does not reuse an older one's extras.
            intent.setAction("" + System.currentTimeMillis());
            // Only type "3" gets a ticker and a target screen; other types still post a
            // notification, with an empty title and an intent that has no component.
            if ("3".equals(type)) {
                ticker = "您收到新的投标提醒";
                intent.setClass(con, TbtxDetailView.class);
                intent.putExtra("MsgGuid", MessageGuid);
                intent.putExtra("UseType", UseType);
            }
            notifyMessage(con, ticker, ticker, Content, intent);
        }
    }

    // 发送系统通知
    private static int MessageID = 0;

    public static void notifyMessage(Context con, String title, String ticker,
            String messsage, Intent intent) {

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(ns);
        PendingIntent pendingIntent = PendingIntent.getActivity(con, 3, intent, 0);

        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(con);
        notificationCompat.setAutoCancel(true).setContentTitle(title)
                .setContentIntent(pendingIntent).setContentText(messsage).setTicker(ticker)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.epoint_icon_mg_100);

        Notification notification = notificationCompat.build();
        // Sound comes from a raw resource in this package, and default vibration is added on top
        // of it.
        notification.sound = Uri.parse("android.resource://" + con.getPackageName() + "/" + R.raw.push_sound);
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Overwrites every flag the builder set with auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(MessageID, notification);
        MessageID++;
    }
}
