// Stand-in for the QQ SDK (QQ sign-in can't be had here): hands the login to QQ's login screen and
// gives its result, a JSON object in the extra "response", to the listener; keeps the session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    private static Tencent sInstance;
    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        sInstance = new Tencent(appId, context);
        return sInstance;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent().setPackage(QQ_PACKAGE);
        intent.putExtra("app_id", mAppId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /**
     * requestCode is ignored in this stub, so any result is read as a login answer; the QQ SDK
     * checks it against its own request codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        JSONObject response;
        try {
            response = new JSONObject(data.getStringExtra("response"));
        } catch (Exception e) {
            listener.onError(new UiError(-1, "bad response: " + e.getMessage()));
            return true;
        }
        if (sInstance != null) {
            sInstance.session().edit().putString("session", response.toString()).apply();
        }
        listener.onComplete(response);
        return true;
    }

    public void logout(Context context) {
        session().edit().remove("session").apply();
    }

    private SharedPreferences session() {
        return mContext.getSharedPreferences("tauth_" + mAppId, Context.MODE_PRIVATE);
    }
}
