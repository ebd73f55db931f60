/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface), which is not served
 * here. A plain stand-in: there is no push service; the alias, the tags and the stopped state are
 * kept in memory, and deliverNotification/deliverMessage/openNotification send the broadcasts the
 * service would send, so the app's receiver gets a push as it would from JPush.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Push service entry point. The broadcasts go to the app's own package, so a receiver declared in
 * the manifest with the ACTION_* values below receives them.
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    /** Text of a custom message. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** Text shown by a notification. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** JSON text of the extra fields sent with a push. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static volatile boolean stopped = false;
    private static volatile String alias = null;
    private static volatile Set<String> tags = null;

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Sets the alias and tags this device is pushed by, then calls back gotResult(0, alias, tags)
     * on the main thread.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags == null ? null
                : Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /**
     * @return the alias last set with setAliasAndTags, or null
     */
    public static String getAlias() {
        return alias;
    }

    /**
     * @return the tags last set with setAliasAndTags, or null
     */
    public static Set<String> getTags() {
        return tags;
    }

    /**
     * Delivers a notification as the service would: broadcasts ACTION_NOTIFICATION_RECEIVED with
     * EXTRA_ALERT and EXTRA_EXTRA, unless push is stopped.
     *
     * @param extras JSON text of the push's extra fields
     * @return whether it was delivered
     */
    public static boolean deliverNotification(Context context, String alert, String extras) {
        if (stopped) {
            return false;
        }
        Intent intent = pushIntent(context, ACTION_NOTIFICATION_RECEIVED, extras);
        intent.putExtra(EXTRA_ALERT, alert);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * Delivers a custom message as the service would: broadcasts ACTION_MESSAGE_RECEIVED with
     * EXTRA_MESSAGE and EXTRA_EXTRA, unless push is stopped.
     *
     * @param extras JSON text of the push's extra fields
     * @return whether it was delivered
     */
    public static boolean deliverMessage(Context context, String message, String extras) {
        if (stopped) {
            return false;
        }
        Intent intent = pushIntent(context, ACTION_MESSAGE_RECEIVED, extras);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * What the service broadcasts when the user taps a delivered notification:
     * ACTION_NOTIFICATION_OPENED with EXTRA_ALERT and EXTRA_EXTRA.
     */
    public static void openNotification(Context context, String alert, String extras) {
        Intent intent = pushIntent(context, ACTION_NOTIFICATION_OPENED, extras);
        intent.putExtra(EXTRA_ALERT, alert);
        context.sendBroadcast(intent);
    }

    private static Intent pushIntent(Context context, String action, String extras) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_EXTRA, extras);
        return intent;
    }
}
