/*
 * Gives every test the same launch and the same ways to read results. lua() reads back the
 * messages that Cocos2dxLuaJavaBridge logs under its tag, one per handle call or release.
 * holdGLThread and drainGLThread rely on runOnGLThread feeding a single worker that runs tasks in
 * order. A held task blocks everything queued after it, and a queued countdown fires only once all
 * earlier tasks are done.
 */
package cn.zentelin.lua;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does, from the manifest's launcher intent, and reads what Lua gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.zentelin.sy");
    }

    static AppActivity start() {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(AppActivity.class, launchIntent()).setup().get();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<String> lua() {
        return logs(Cocos2dxLuaJavaBridge.TAG);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 tries 50 ms apart, about 5 s; a condition that never holds simply ends the
        // loop without failing, so the caller must still assert.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /** Holds the engine's GL thread, where Lua runs, until the latch is counted down. */
    static CountDownLatch holdGLThread() {
        CountDownLatch held = new CountDownLatch(1);
        AppActivity.mainActivity.runOnGLThread(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared when it threw.
                Thread.currentThread().interrupt();
            }
        });
        return held;
    }

    /** Waits until the GL thread has run all that was queued on it. */
    static void drainGLThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AppActivity.mainActivity.runOnGLThread(done::countDown);
        // A timeout returns false and is not checked, so a stuck GL thread shows up as a later
        // assertion failing rather than here.
        done.await(5, TimeUnit.SECONDS);
    }
}
