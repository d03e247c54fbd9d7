/*
 * Plays the QQ login round trip. login() asks AppActivity to log in, takes the activity it started
 * for result, and delivers QQ's answer to it in a response extra, which
 * Tencent.onActivityResultData parses. The Lua bridge log then shows what each handle got.
 * session() reads the shared preferences where Tencent keeps the session, named after the app id
 * that AppActivity gives it.
 */
package cn.zentelin.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class QQLoginTest extends AppTestBase {
    private static Intent login(AppActivity activity, int luaFunc, int resultCode, String response) {
        AppActivity.login("QQ", luaFunc);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 11101 is Tencent.REQUEST_LOGIN.
        assertEquals(11101, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().putExtra("response", response));
        return started.intent;
    }

    private static SharedPreferences session(AppActivity activity) {
        return activity.getSharedPreferences("tauth_YOUR_QQ_APP_ID", 0);
    }

    @Test
    public void loginGivesLuaTheJsonOnceAndLogoutEndsTheSession() throws InterruptedException {
        AppActivity activity = start();
        String json = "{\"openid\":\"o1\",\"access_token\":\"t1\"}";
        CountDownLatch held = holdGLThread();
        // Lua gets nothing until the GL thread is let go.
        login(activity, 7, Activity.RESULT_OK, json);
        assertEquals(0, lua().size());
        held.countDown();
        drainGLThread();
        assertEquals(Arrays.asList("call 7: " + json, "release 7"), lua());
        // A parsed answer stores the session, and logout removes it.
        assertNotNull(session(activity).getString("session", null));
        AppActivity.logout();
        assertNull(session(activity).getString("session", null));
    }

    @Test
    public void cancelEmptyAndBadAnswersGiveLuaAnError() throws InterruptedException {
        AppActivity activity = start();
        // A cancel reaches onCancel, and Lua gets the err 1 object.
        login(activity, 7, Activity.RESULT_CANCELED, null);
        drainGLThread();
        // An empty object parses as JSON, yet Lua still gets the error object.
        login(activity, 8, Activity.RESULT_OK, "{}");
        drainGLThread();
        // Text that is not JSON reaches onError. The second answer for this same request still
        // reaches onActivityResult, but Lua gets nothing, since handle 9 was already released.
        Intent qqLogin = login(activity, 9, Activity.RESULT_OK, "not json");
        shadowOf(activity).receiveResult(qqLogin, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"openid\":\"o2\"}"));
        drainGLThread();
        // Four results were delivered: one each for handles 7, 8 and 9, plus the repeat.
        assertEquals(4, Collections.frequency(logs(AppActivity.LOG_TAG), activity + "::onActivityResult"));
        assertEquals(Arrays.asList("call 7: {\"err\":\"1\"}", "release 7", "call 8: {\"err\":\"1\"}", "release 8",
                "call 9: {\"err\":\"1\"}", "release 9"), lua());
    }

    @Test
    public void isPlatformInstalledFindsTheQQApp() {
        AppActivity activity = start();
        // Before the QQ package is installed the check answers FALSE, and afterwards TRUE, because
        // Tencent looks QQ's package up in the package manager.
        AppActivity.isPlatformInstalled("QQ", 4);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        AppActivity.isPlatformInstalled("QQ", 5);
        assertEquals(Arrays.asList("call 4: FALSE", "call 5: TRUE"), lua());
    }
}
