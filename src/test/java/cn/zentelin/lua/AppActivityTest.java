/*
 * Drives AppActivity's static entry points the way the Lua scripts do. Each test first launches
 * the activity through AppTestBase, so that mainActivity and the engine context are set. It then
 * reads the outcome back from wherever that path leaves it: the Lua bridge log via lua(), the
 * lifecycle log under LOG_TAG, the clipboard service, ShadowToast or the application's sent
 * broadcasts.
 */
package cn.zentelin.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;

import cn.zentelin.sy.AppConstants;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AppActivityTest extends AppTestBase {
    @Test
    public void startsFromTheLauncherIntent() {
        // start() builds the activity from this same intent, so the manifest's launcher entry must
        // resolve to AppActivity.
        assertEquals(AppActivity.class.getName(), launchIntent().getComponent().getClassName());
        AppActivity activity = start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertSame(activity, AppActivity.mainActivity);
        assertSame(activity, Cocos2dxActivity.getContext());
        assertNotNull(AppConstants.wx_api);
        // setup() runs create, start and resume in that order, and each callback is logged as the
        // activity's toString followed by the callback's name.
        assertEquals(Arrays.asList(activity + "::onCreate", activity + "::onStart", activity + "::onResume"),
                logs(AppActivity.LOG_TAG));
    }

    @Test
    public void getBatteryGivesLuaThePercent() {
        start();
        // Level 45 on scale 50 must come out as 45 * 100 / 50 = 90; the broadcast is sticky, so a
        // receiver registered afterwards still gets it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        AppActivity.getBattery(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppActivity.getBattery(3);
        // Only the newest bridge entry is checked: the call made after the main looper is idled
        // must answer handle 3 with 90.
        assertEquals("call 3: 90", lua().get(lua().size() - 1));
    }

    @Test
    public void setClipboardContentTrims() {
        AppActivity activity = start();
        // The leading spaces and the trailing space and newline must all be dropped.
        AppActivity.setClipboardContent("  some text \n");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("some text", clipboard.getText().toString());
    }

    @Test
    public void isPlatformInstalledAnswersFalseWithoutTheApp() {
        start();
        AppActivity.isPlatformInstalled("WX", 4);
        AppActivity.isPlatformInstalled("Weibo", 5);
        // With neither app installed, each handle gets the string FALSE, in call order.
        assertEquals(Arrays.asList("call 4: FALSE", "call 5: FALSE"), lua());
    }

    @Test
    public void showToastTipsShowsItsText() {
        start().showToastTips("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendResultBroadcastsTheResult() {
        start();
        AppActivity.sendResult("ok");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(AppActivity.LOCAL_ACTION, sent.get(0).getAction());
        assertEquals("ok", sent.get(0).getStringExtra("Result"));
    }
}
