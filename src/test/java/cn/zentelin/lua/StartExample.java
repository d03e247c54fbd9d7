/*
 * Launches the app, then makes a battery query and a WeChat install check as Lua would. It prints
 * the lifecycle and bridge lines to read by hand instead of asserting on them.
 */
package cn.zentelin.lua;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The start: Android launches the app, then the Lua scripts make two calls. Run: mvn -q test -Dtest=StartExample */
public class StartExample extends AppTestBase {
    @Test
    public void run() {
        start();
        AppActivity.getBattery(1);
        AppActivity.isPlatformInstalled("WX", 2);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(AppActivity.LOG_TAG) || item.tag.equals(Cocos2dxLuaJavaBridge.TAG)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
