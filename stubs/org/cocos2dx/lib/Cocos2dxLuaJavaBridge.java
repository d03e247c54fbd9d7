// Stand-in for the Cocos2d-x Lua-Java bridge (a host that can't be had here): with no Lua VM, it
// logs under one tag what each Lua function handle receives, and its release.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "LuaJavaBridge";

    /**
     * Logs and returns 0 in this stub; the engine's bridge runs the Lua function.
     */
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "call " + luaFunctionId + ": " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "release " + luaFunctionId);
        return 0;
    }
}
