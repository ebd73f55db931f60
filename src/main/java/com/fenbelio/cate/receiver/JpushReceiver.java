/*
 * Receives JPush broadcasts and branches on the intent action. Custom messages and notifications
 * both carry a JSON extra whose data field is parsed a second time into a PushContentBean, stored
 * in the push table and then announced through the message listener. An opened notification is
 * parsed the same way and handed to the notification listener without being stored. Registration,
 * rich-push and connection actions are only logged. The two listeners are static, so one
 * registration serves every receiver instance until it is replaced or set back to null.
 */
package com.fenbelio.cate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.L;
import com.fenbelio.cate.bean.push.PushBean;
import com.fenbelio.cate.bean.push.PushContentBean;
import com.fenbelio.cate.db.DBFactory;
import com.fenbelio.cate.listener.OnMsgListener;

import java.sql.SQLException;

/**
 * Description:极光推送接收器
 */
public class JpushReceiver extends BroadcastReceiver {
    /**
     * Static so a screen can register once; any later set call replaces the previous listener.
     */
    private static OnNotificationListener onNotificationListener = null;
    private static OnMsgListener onMsgListener = null;

    public static void setOnNotificationListener(OnNotificationListener onNotificationListener) {
        JpushReceiver.onNotificationListener = onNotificationListener;
    }

    public static void setOnMsgListener(OnMsgListener onMsgListener) {
        JpushReceiver.onMsgListener = onMsgListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {//注册
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            L.d("[JpushReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {//接收到推送自定义消息
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String content = bundle.getString(JPushInterface.EXTRA_EXTRA);

            L.d("[JpushReceiver] 接收到推送下来的自定义消息: " + message + " content : " + content);
            onPushReceiver(content);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {//接收到推送通知
            String message = bundle.getString(JPushInterface.EXTRA_ALERT);
            String content = bundle.getString(JPushInterface.EXTRA_EXTRA);
            L.d("[JpushReceiver] 接收到推送下来的通知: " + message + " content : " + content);
            onPushReceiver(content);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {//用户收到通知后打开APP
            String content = bundle.getString(JPushInterface.EXTRA_EXTRA);
            L.d("[JpushReceiver] 用户点击打开了通知 content : " + content);
            onOpenReceive(content);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(action)) {
            L.d("[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            L.w("[JpushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            L.d("[JpushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void onPushReceiver(String message) {

        // This is a two-stage parse: the EXTRA_EXTRA JSON gives a PushBean whose data string holds
        // the actual content.
        PushBean push = GsonUtils.fromJson(message, PushBean.class);
        if (push == null) return;
        PushContentBean contentBean = GsonUtils.fromJson(push.data, PushContentBean.class);
        try {

            // A null content bean ends here, so onPush fires only for parsed content, while a
            // failed database write still reaches onPush.
            if (contentBean == null) return;
            DBFactory.getPush().createOrUpdate(contentBean, false);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (onMsgListener != null)
            onMsgListener.onPush();
    }

    private void onOpenReceive(String message) {

        PushBean push = GsonUtils.fromJson(message, PushBean.class);
        if (push == null) return;
        PushContentBean contentBean = GsonUtils.fromJson(push.data, PushContentBean.class);

        // The listener only sees non-null content, but onOpen below still runs when the content
        // failed to parse, as long as the outer PushBean parsed.
        if (onNotificationListener != null && contentBean != null)
            onNotificationListener.showMessage(contentBean);

        if (onMsgListener != null)
            onMsgListener.onOpen();
    }

    /**
     * Callback for an opened notification; onOpenReceive ignores its boolean result.
     */
    public interface OnNotificationListener {
        boolean showMessage(PushContentBean item);
    }

}
