// A small working replacement for JPush's Android client (the push service can't be had here): the
// alias is kept on the device, and local notifications are scheduled with AlarmManager.
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    /**
     * Does nothing in this stub; in JPush it switches the SDK's debug logging.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    // There is no push server to connect to.
    public static void init(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (alias == null || alias.isEmpty()) {
            callback.gotResult(1, alias, null);
            return;
        }
        prefs(context).edit().putString("alias", alias).apply();
        // The callback runs at once on the caller's thread, unlike JPush, which answers
        // asynchronously.
        callback.gotResult(0, alias, null);
    }

    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        long id = notification.getNotificationId();
        Intent intent = localIntent(context)
                .putExtra("title", notification.getTitle())
                .putExtra("content", notification.getContent());
        PendingIntent operation = PendingIntent.getBroadcast(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarms(context).set(AlarmManager.RTC_WAKEUP, notification.getBroadcastTime(), operation);
        Set<String> ids = new HashSet<>(prefs(context).getStringSet("ids", new HashSet<String>()));
        ids.add(String.valueOf(id));
        prefs(context).edit().putStringSet("ids", ids).apply();
    }

    public static void removeLocalNotification(Context context, long id) {
        PendingIntent operation = PendingIntent.getBroadcast(context, (int) id, localIntent(context),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (operation != null) {
            alarms(context).cancel(operation);
            operation.cancel();
        }
        Set<String> ids = new HashSet<>(prefs(context).getStringSet("ids", new HashSet<String>()));
        ids.remove(String.valueOf(id));
        prefs(context).edit().putStringSet("ids", ids).apply();
    }

    public static void clearLocalNotifications(Context context) {
        for (String id : prefs(context).getStringSet("ids", new HashSet<String>())) {
            removeLocalNotification(context, Long.parseLong(id));
        }
    }

    private static Intent localIntent(Context context) {
        return new Intent(context.getPackageName() + ".LOCAL_NOTIFICATION").setPackage(context.getPackageName());
    }

    private static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
