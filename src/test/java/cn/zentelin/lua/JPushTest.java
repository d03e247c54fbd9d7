/*
 * Checks AppActivity's push calls against JPushInterface, which keeps the alias and the
 * notification ids in shared preferences and schedules each local notification as an AlarmManager
 * alarm. alarms() reads the shadow's scheduled alarms. texts() recovers the title and content
 * extras from the intent behind each alarm's PendingIntent, so a test can tell which notification
 * an alarm belongs to.
 */
package cn.zentelin.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class JPushTest extends AppTestBase {
    private static List<ShadowAlarmManager.ScheduledAlarm> alarms(AppActivity activity) {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static List<String> texts(ShadowAlarmManager.ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        return Arrays.asList(intent.getStringExtra("title"), intent.getStringExtra("content"));
    }

    @Test
    public void setAliasLogsSuccessOrFailure() {
        start();
        AppActivity.setAlias("player1");
        // An empty alias is answered with code 1, so the last JPush message must be the failure
        // line.
        AppActivity.setAlias("");
        List<String> logs = logs("JPush");
        assertTrue(logs.contains("Set tag and alias success"));
        assertTrue(logs.get(logs.size() - 1).startsWith("Failed with errorCode = "));
    }

    @Test
    public void addLocalNotificationSchedulesAnAlarm() {
        AppActivity activity = start();
        // timeout is in seconds, so 3600 must become a trigger time about 3,600,000 ms from now.
        AppActivity.addLocalNotification("{\"id\":7,\"title\":\"Fleet\",\"content\":\"Back\",\"timeout\":3600}");
        // An empty title comes out as a default title, checked below on this alarm.
        AppActivity.addLocalNotification("{\"id\":8,\"title\":\"\",\"content\":\"Back\",\"timeout\":60}");
        // With no content, no alarm is set and a line starting JPush Error: is logged, which is
        // why only two alarms exist.
        AppActivity.addLocalNotification("{\"id\":9,\"title\":\"Fleet\",\"timeout\":60}");
        assertTrue(logs("JPush").get(logs("JPush").size() - 1).startsWith("JPush Error:"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(activity);
        assertEquals(2, alarms.size());
        ShadowAlarmManager.ScheduledAlarm fleet = alarms.get(1);
        // The 60 s of slack covers the time between scheduling and this check.
        assertTrue(Math.abs(fleet.triggerAtTime - System.currentTimeMillis() - 3600000) < 60000);
        assertEquals(Arrays.asList("Fleet", "Back"), texts(fleet));
        assertEquals(Arrays.asList("舰队指挥官", "Back"), texts(alarms.get(0)));
    }

    @Test
    public void removeLocalNotificationCancelsThatOne() {
        AppActivity activity = start();
        AppActivity.addLocalNotification("{\"id\":7,\"title\":\"Fleet\",\"content\":\"Back\",\"timeout\":60}");
        AppActivity.addLocalNotification("{\"id\":8,\"title\":\"Fleet\",\"content\":\"Home\",\"timeout\":60}");
        // The id arrives as a string and is parsed as a number, so a non-numeric id throws
        // NumberFormatException back to the caller, as checked below.
        AppActivity.removeLocalNotification("7");
        // Only id 8's alarm, the one with content Home, is left.
        assertEquals(Arrays.asList("Fleet", "Home"), texts(alarms(activity).get(0)));
        assertEquals(1, alarms(activity).size());
        assertThrows(NumberFormatException.class, () -> AppActivity.removeLocalNotification("eight"));
    }

    @Test
    public void clearLocalNotificationsCancelsAll() {
        AppActivity activity = start();
        AppActivity.addLocalNotification("{\"id\":7,\"title\":\"Fleet\",\"content\":\"Back\",\"timeout\":60}");
        AppActivity.addLocalNotification("{\"id\":8,\"title\":\"Fleet\",\"content\":\"Home\",\"timeout\":60}");
        // Every id recorded by addLocalNotification is cancelled, so no alarm remains.
        AppActivity.clearLocalNotifications();
        assertEquals(0, alarms(activity).size());
    }
}
