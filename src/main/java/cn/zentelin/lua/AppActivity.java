/*
 * Bridges a Cocos2d-x Lua game to Android services: Lua calls the static methods here with a
 * registered Lua function handle, and results go back as strings through Cocos2dxLuaJavaBridge.
 * onCreate must run first, because it stores the activity in mainActivity and creates the WeChat
 * API object and the Tencent instance that the install check, login, logout and pay methods use.
 * QQ login keeps its Lua handle and listener in static fields, so onActivityResult can pass the
 * SDK's result to that same listener. Battery level comes from a system broadcast and is cached in
 * a static field, while push aliases and local notifications are handed to JPush with the activity
 * context.
 */
package cn.zentelin.lua;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;
import cn.zentelin.sy.AppConstants;

import com.alipay.sdk.app.PayTask;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * The bridge methods are static and read shared static state, so they act on whichever activity
 * ran onCreate last.
 */
public class AppActivity extends Cocos2dxActivity{
    public static final String LOG_TAG = "V1";
    public static final String LOCAL_ACTION = "cn.zentelin.sy";
    /**
     * Created in onCreate; isPlatformInstalled, login and logout dereference it, so calling them
     * earlier throws NullPointerException.
     */
    public static Tencent mTencent;
    /**
     * Lua handle for the pending QQ login. login sets it, and the listener resets it to 0 after
     * its one callback, with 0 meaning nothing is pending.
     */
    public static int luaFuncCallback = 0;// QQ登陆回调
    /**
     * Kept in a field so onActivityResult can route the QQ result to the listener made by the
     * latest login call. It is null until the first QQ login.
     */
    private static IUiListener qqLoginListener;// QQ登录监听
    /**
     * Null until the first getBattery call, which uses that null as its cue to register the
     * receiver.
     */
    private static BroadcastReceiver batteryLevelRcvr;// 电池电量监听
    /**
     * Stays -1 until a broadcast with a valid level and scale arrives, so Lua can receive "-1".
     */
    public static int batteryPercent = -1;// 电池百分比
    public static AppActivity mainActivity = null;
    // 支付宝支付结果消息标识
    private static final int SDK_PAY_FLAG = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        android.util.Log.d(LOG_TAG, this.toString()+"::onCreate");
        super.onCreate(savedInstanceState);
        CrashReport.setAppChannel(this.getApplicationContext(), "sy");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashReport.setUserSceneTag(getApplicationContext(), 26896);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // The sensor variant keeps the game landscape but lets it flip between the two landscape
        // sides.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // The same app id is used both to create and to register the API. The object is shared
        // through AppConstants.wx_api with the login and pay paths.
        AppConstants.wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        AppConstants.wx_api.registerApp("YOUR_WECHAT_APP_ID");
        mTencent = Tencent.createInstance(AppConstants.QQ_APP_ID, this);
        // Set last, once the SDK objects exist. The static methods use it to post to the UI and GL
        // threads and as the context for SDK calls.
        mainActivity = this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        android.util.Log.d(LOG_TAG, this.toString()+"::onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        android.util.Log.d(LOG_TAG, this.toString()+"::onKeyUp");
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        android.util.Log.d(LOG_TAG, this.toString()+"::onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        android.util.Log.d(LOG_TAG, this.toString()+"::onRestart");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        android.util.Log.d(LOG_TAG, this.toString()+"::onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        android.util.Log.d(LOG_TAG, this.toString()+"::onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        android.util.Log.d(LOG_TAG, this.toString()+"::onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        android.util.Log.d(LOG_TAG, this.toString()+"::onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.d(LOG_TAG, this.toString()+"::onActivityResult");
        // QQ SDK 的请求码交给 Tencent 处理
        if (requestCode == 10100 || requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        android.util.Log.d(LOG_TAG, this.toString()+"::onNewIntent");
        super.onNewIntent(intent);
        android.util.Log.d(LOG_TAG,"LoginPlatform is not Hall");
    }

    // 开始监听当前电量
    private static void startMonitorBatteryState() {
        batteryLevelRcvr = new BroadcastReceiver(){
            public void onReceive(Context context, Intent intent) {
                //当前电量
                int raw_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
                //总电量
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,-1);

                // Guards against missing extras (default -1) and a zero scale, which would divide
                // by zero. For example, level 45 of scale 50 gives 4500 / 50 = 90, and integer
                // division turns 1 of 3 into 33.
                if (raw_level >= 0 && scale > 0)
                {
                    //当前电量*100/总电量
                    batteryPercent = raw_level * 100 / scale;
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the current state is delivered soon after
        // registering. onReceive still runs later on the main thread, not inside this call.
        AppActivity.getContext().getApplicationContext().registerReceiver(batteryLevelRcvr,filter);
    }

    //显示FAQ界面
    public static void showFaqs() {
    }

    // 获取电池电量百分比并回调给Lua
    public static void getBattery(int luaFunc)
    {
        // The first call only starts monitoring, so the value it sends back can still be -1.
        if (batteryLevelRcvr==null) {
            startMonitorBatteryState();
        }
        // The percentage reaches Lua as a decimal string, such as "90" or "-1".
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,  String.valueOf(batteryPercent));
    }

    // 设置剪贴板
    public static void setClipboardContent(final String content) {
        Runnable runnable = new Runnable() {
            public void run() {
                // Runs on the UI thread via mainActivity, and drops leading and trailing
                // whitespace before storing the text.
                ClipboardManager mClipboardManager = (ClipboardManager) Cocos2dxActivity.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                mClipboardManager.setText(content.trim());
            }
        };
        mainActivity.runOnUiThread(runnable);
    }

    //检测应用是否安装
    public static void isPlatformInstalled(String pf,int luaFunc) {
        boolean ret = false;
        // Only the exact strings "WX" and "QQ" are checked, and any other value reports "FALSE".
        // Case matters, since doPay expects lowercase keys.
        if (pf.equals("WX")) {
            ret = AppConstants.wx_api.isWXAppInstalled();
        } else if (pf.equals("QQ")) {
            ret = mTencent.isSupportSSOLogin(mainActivity);
        }
        // Lua receives the literal strings "TRUE" or "FALSE", not a boolean.
        String str = ret ? "TRUE" : "FALSE";
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, str);
    }

    // 登陆回调处理
    public static void login(String pf,final int luaFunc) {
        Log.d("LUA", "+login pf: "+pf);
        // A WeChat login sends an auth request and parks the Lua handle in
        // AppConstants.wxFuncCallback. Nothing in this class calls Lua for WeChat; the answer is
        // handled elsewhere.
        if (pf.equals("WX")) {
            AppConstants.wxFuncCallback = luaFunc;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";

            AppConstants.wx_api.sendReq(req);
        } else if (pf.equals("QQ")) {
            // A second QQ login before the first finishes overwrites this handle, so only the
            // newest caller is answered.
            luaFuncCallback = luaFunc;
            // The listener and the login call are both posted to the UI thread. The listener field
            // is therefore written there before onActivityResult, also on the UI thread, reads it.
            Runnable r = new Runnable() {
                public void run() {
                    qqLoginListener = new IUiListener() {

                        private void doCallback(final String value) {
                            // The Lua handle is called at most once and then released and zeroed,
                            // so a second onComplete, onError or onCancel for the same login does
                            // nothing. Lua runs on the engine's GL thread, which also sets the handle.
                            mainActivity.runOnGLThread(new Runnable() {
                                public void run() {
                                    if(luaFuncCallback!=0) {
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncCallback, value);
                                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncCallback);
                                        luaFuncCallback = 0;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onComplete(final Object response) {
                            // Every failure path sends the same {"err":"1"} string, so Lua cannot
                            // tell a null response, an empty one, an error or a cancel apart.
                            if (response == null) {
                                doCallback("{\"err\":\"1\"}");
                                return;
                            }
                            JSONObject jsonResponse = (JSONObject) response;
                            if (jsonResponse != null && jsonResponse.length() == 0) {
                                doCallback("{\"err\":\"1\"}");
                                return;
                            }
                            // On success Lua gets the SDK's JSON response serialized as a single
                            // string.
                            doCallback(jsonResponse.toString());
                        }

                        @Override
                        public void onError(UiError uiError) {
                            doCallback("{\"err\":\"1\"}");
                        }

                        @Override
                        public void onCancel() {
                            doCallback("{\"err\":\"1\"}");
                        }
                    };
                    mTencent.login(mainActivity, "all", qqLoginListener);
                }
            };
            mainActivity.runOnUiThread(r);
        }
    }

    // 登出
    public static void logout() {
        // Ends only the QQ session; this class has no WeChat logout.
        mTencent.logout(mainActivity);
    }

    // 支付接口
    public static void doPay(String pf, final String orderInfo) {
        // Platform keys here are lowercase ("wx" and "alipay"), unlike "WX" and "QQ" in login. Any
        // other value does nothing, and doPay never calls Lua back.
        if (pf.equals("wx")) {
            Runnable payRunnable = new Runnable(){
                @Override
                public void run(){
                    try {
                        // orderInfo must be a JSON object with appid, partnerid, prepayid,
                        // package, noncestr, an integer timestamp and sign. A missing key or bad
                        // JSON throws and is only logged, and no request is sent.
                        JSONObject data = new JSONObject(orderInfo);
                        final PayReq request = new PayReq();
                        request.appId = data.getString("appid");
                        request.partnerId = data.getString("partnerid");
                        request.prepayId = data.getString("prepayid");
                        request.packageValue = data.getString("package");
                        request.nonceStr = data.getString("noncestr");
                        // The timestamp is read as an int and turned back into a decimal string,
                        // so 12345 becomes "12345".
                        request.timeStamp = Integer.toString(data.getInt("timestamp"));
                        request.sign = data.getString("sign");

                        request.checkArgs();
                        AppConstants.wx_api.sendReq(request);
                    } catch (Exception e) {
                        Log.e("doPay.c", e.getMessage());
                    }
                }
            };
            // Parsing and sending happen on a new thread rather than the caller's; the WeChat pay
            // result comes back outside this class.
            Thread payThread=new Thread(payRunnable);
            payThread.start();
        } else if (pf.equals("alipay")) {
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // payV2 blocks until the payment flow ends, which is why it runs on its own
                    // thread; passing true asks the SDK to show its loading UI.
                    PayTask alipay = new PayTask(mainActivity);
                    Map<String,String> result = alipay.payV2(orderInfo,true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // The result is handled on the UI thread, so this worker ends once it is sent.
                    Handler mHandler = new Handler(Looper.getMainLooper()){
                        @SuppressWarnings("unused")
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case SDK_PAY_FLAG: {
                                    @SuppressWarnings("unchecked")
                                    Map<String,String> rawResult = (Map<String,String>) msg.obj;
                                    // A null result map shows no toast at all.
                                    if (rawResult != null) {
                                        String resultInfo = "";
                                        String resultStatus = "";
                                        String memo = "";
                                        // Only resultStatus decides the toast. "9000" shows the
                                        // success message, and anything else shows the failure
                                        // message, including a missing key, which leaves it as "".
                                        for (String key : rawResult.keySet()) {
                                            if (key.equals("resultStatus")) {
                                                resultStatus = rawResult.get(key);
                                            }
                                            else if(key.equals("result")){
                                                resultInfo = rawResult.get(key);
                                            }
                                            else if(key.equals("memo")){
                                                memo = rawResult.get(key);
                                            }
                                        }
                                        if (resultStatus.equals("9000")) {
                                            Toast.makeText(mainActivity, "支付成功", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(mainActivity, "支付失败", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    };
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    // 构造结果Intent，广播发送并记录日志
    public static void sendResult(String result) {
        // Any receiver registered for LOCAL_ACTION gets the string under the extra key "Result".
        Intent intent = new Intent(LOCAL_ACTION);
        intent.putExtra("Result", result);
        getContext().sendBroadcast(intent);
        android.util.Log.d(LOG_TAG,"send: " + result);
    }

    /**
     * An instance method, unlike the static bridge methods, so the caller needs the activity
     * object. Toast must be shown from a thread with a Looper, such as the UI thread.
     */
    public void showToastTips(String tips) {
        Toast.makeText(this,tips,Toast.LENGTH_LONG).show();
    }

    // 极光推送 -> 设置别名
    public static void setAlias(String name) {
        Log.d("JPush", "setAlias -> alias = "+name);
        // The result arrives asynchronously through mAliasCallback, which only logs it.
        JPushInterface.setAlias(AppActivity.getContext(), name, mAliasCallback);
    }

    /**
     * Code 0 is logged as success, 6002 as a timeout with retry advice, and any other code as an
     * error with that code. Nothing is retried or passed back to Lua.
     */
    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("JPush", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("JPush", logs);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("JPush", logs);
            }

        }

    };

    // 极光推送 -> 添加本地通知
    public static void addLocalNotification(String jsonStr) {
        try {
            JSONObject data = new JSONObject(jsonStr);
            // The log reads id, title, content and timeout first. A missing or mistyped field
            // therefore throws here, before any notification is built, and the catch only logs it.
            Log.d("JPush", "addLocalNotification -> \n"
                    +"id = "+ data.getLong("id") +"\n"
                    +"title = "+ data.getString("title") +"\n"
                    +"content = "+ data.getString("content") +"\n"
                    +"timeout = "+ data.getString("timeout") );
            JPushLocalNotification ln = new JPushLocalNotification();
            ln.setBuilderId(0);
            ln.setNotificationId(data.getLong("id"));
            String title = data.getString("title");
            // An empty title is replaced with a fixed default, while the content is used as given.
            if (title.isEmpty()) {
                title = "舰队指挥官";
            }
            ln.setTitle(title);
            ln.setContent(data.getString("content"));
            // timeout is in seconds from now, so 60 gives currentTimeMillis() + 60000. A
            // non-numeric timeout fails at getLong and is caught below.
            ln.setBroadcastTime(System.currentTimeMillis()+data.getLong("timeout")*1000);
            JPushInterface.addLocalNotification(AppActivity.getContext(), ln);
        } catch (Exception e) {
            Log.d("JPush", "JPush Error:"+ e.getMessage() );
        }
    }

    // 极光推送 -> 移除本地通知
    public static void removeLocalNotification(String id) {
        Log.d("JPush", "removeLocalNotification -> id = "+ id );
        // id must be a decimal long string. Anything else throws NumberFormatException to the
        // caller, since unlike addLocalNotification nothing is caught here.
        JPushInterface.removeLocalNotification(AppActivity.getContext(), Long.parseLong(id));
    }

    // 极光推送 -> 清除所有本地通知
    public static void clearLocalNotifications() {
        // Removes every local notification JPush holds for this app, whatever its id.
        JPushInterface.clearLocalNotifications(AppActivity.getContext());
    }

}
