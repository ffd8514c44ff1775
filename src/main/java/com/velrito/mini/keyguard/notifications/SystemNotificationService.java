/*
 * Listens to system notifications and keeps a static snapshot of all active ones, plus a list of
 * those that ApplicationUtils.isMessage accepts, sorted newest first. Each post or removal
 * callback refreshes both static fields through updateNotifications, and a posted message
 * notification is also rebroadcast to the app's own package. A receiver registered in onCreate and
 * unregistered in onDestroy handles three actions: refresh and announce the lists, cancel one
 * notification, or cancel a list. The static accessors return whatever the last refresh stored, so
 * they give empty results until a refresh has run.
 */
package com.velrito.mini.keyguard.notifications;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.velrito.mini.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Class:SystemNotificationService 通知服务
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SystemNotificationService extends NotificationListenerService {

    private static final String TAG = SystemNotificationService.class.getSimpleName();

    /**
     * Action strings matched in mReceiver; the cancel actions carry the notifications to remove as
     * parcelable extras.
     */
    public static final String ACTION_NOTIFICATION_GET_ALL = "com.velrito.mini.NOTIFICATION_GET_ALL";
    public static final String ACTION_NOTIFICATION_CANCEL_ONE = "com.velrito.mini.NOTIFICATION_CANCEL_ONE";
    public static final String ACTION_NOTIFICATION_CANCEL_LIST = "com.velrito.mini.NOTIFICATION_CANCEL_LIST";

    /**
     * Key for the CANCEL_LIST extra; CANCEL_ONE reads the literal key "notification" instead.
     */
    public static final String EXTRA_NOTIFICATION_LIST = "notification_list";
    private static final String PERMISSION_NOT_EXPORTED = "com.velrito.mini.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    /**
     * Reassigned to a new array on each refresh and never changed in place, so a reader iterating
     * an older array is unaffected.
     */
    public static StatusBarNotification[] mStatusBarNotifications = new StatusBarNotification[0];
    /**
     * Unlike the array, this same list object is cleared and refilled, so a reference taken from
     * getMessageNotifications sees every later refresh.
     */
    public static List<StatusBarNotification> mMessageNotifications = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFICATION_GET_ALL);
        filter.addAction(ACTION_NOTIFICATION_CANCEL_ONE);
        filter.addAction(ACTION_NOTIFICATION_CANCEL_LIST);
        // The RECEIVER_NOT_EXPORTED flag exists only from Android 13, so older releases use the
        // permission overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 only senders holding the app's own signature permission reach it.
            registerReceiver(mReceiver, filter, PERMISSION_NOT_EXPORTED, null);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Refresh without the send_all broadcast; only the GET_ALL action asks for it.
        updateNotifications(false);

        if (ApplicationUtils.isMessage(sbn.getNotification(), sbn.getPackageName())) {
            Intent intent = new Intent("com.velrito.mini.notification.received");
            // The explicit package keeps the broadcast inside this app; the notification travels
            // as a Parcelable extra.
            intent.setPackage(getPackageName());
            intent.putExtra("notification", sbn);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        updateNotifications(false);
    }

    /**
     * 判断服务是否已经开启
     */
    public static boolean isServiceEnabled(Context context) {
        // Counts as enabled only when a running instance of this class has at least one bound
        // client; a missing ActivityManager gives false.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
                if (SystemNotificationService.class.getName().equals(serviceInfo.service.getClassName())) {
                    if (serviceInfo.clientCount > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断是否有当前包的通知，有则代表有新消息
     */
    public static boolean hasNotification(String pkgName) {
        boolean hasNoti = false;
        // Checks the last snapshot rather than the live system; an empty package name or an empty
        // snapshot returns false.
        if (!TextUtils.isEmpty(pkgName) && mStatusBarNotifications.length > 0) {
            for (StatusBarNotification sbn : mStatusBarNotifications) {
                if (pkgName.equals(sbn.getPackageName())) {
                    hasNoti = true;
                    break;
                }
            }
        }
        return hasNoti;
    }

    /**
     * 清理通知
     */
    private void cancelNotification(StatusBarNotification sbn) {
        if (sbn != null) {
            // Cancels by key, so the passed object only needs a key matching a still-active
            // notification; a null extra is ignored.
            cancelNotification(sbn.getKey());
        }
    }

    /**
     * 更新通知
     */
    private synchronized void updateNotifications(boolean sendBroadcast) {
        // Synchronized so that two refreshes on this instance cannot interleave the clear and
        // addAll below.
        StatusBarNotification[] sbnArray = getActiveNotifications();
        // A null result is treated as no active notifications.
        if (sbnArray == null) {
            sbnArray = new StatusBarNotification[0];
        }
        mStatusBarNotifications = sbnArray;

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and its
        // iterator cannot remove entries.
        List<StatusBarNotification> sbnList = new ArrayList<>(Arrays.asList(sbnArray));
        Iterator<StatusBarNotification> iLists = sbnList.iterator();
        while (iLists.hasNext()) {
            StatusBarNotification sbn = iLists.next();
            if (!ApplicationUtils.isMessage(sbn.getNotification(), sbn.getPackageName())) {
                iLists.remove();
            }
        }

        // Refilling the same list keeps references handed out earlier up to date.
        mMessageNotifications.clear();
        mMessageNotifications.addAll(sbnList);

        // Example: when values 100, 300 and 200 sort to 300, 200, 100; Collections.sort is stable,
        // so equal times keep their order.
        Collections.sort(mMessageNotifications, new SBNComparator());

        if (sendBroadcast) {
            // Tells in-app listeners that the static lists are fresh.
            Intent intent = new Intent("com.velrito.mini.notification.send_all");
            intent.setPackage(getPackageName());
            getApplicationContext().sendBroadcast(intent);
        }
    }

    public class SBNComparator implements Comparator<StatusBarNotification> {
        @Override
        public int compare(StatusBarNotification sbn1, StatusBarNotification sbn2) {
            // Comparing instead of subtracting the longs avoids overflow on extreme values.
            long when1 = sbn1.getNotification().when;
            long when2 = sbn2.getNotification().when;
            // 按时间倒序
            return when1 > when2 ? -1 : (when1 < when2 ? 1 : 0);
        }
    }

    public static List<StatusBarNotification> getMessageNotifications() {
        return mMessageNotifications;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NOTIFICATION_GET_ALL.equals(intent.getAction())) {
                // The requester reads the static lists once the send_all broadcast arrives.
                updateNotifications(true);
            } else if (ACTION_NOTIFICATION_CANCEL_ONE.equals(intent.getAction())) {
                // Uses the same key that onNotificationPosted writes.
                StatusBarNotification sbn = intent.getParcelableExtra("notification");
                cancelNotification(sbn);
            } else if (ACTION_NOTIFICATION_CANCEL_LIST.equals(intent.getAction())) {
                ArrayList<StatusBarNotification> sbns = intent.getParcelableArrayListExtra(EXTRA_NOTIFICATION_LIST);
                for (StatusBarNotification sbn : sbns) {
                    cancelNotification(sbn);
                }
                sbns.clear();
            }
        }
    };
}
