/*
 * Static app IDs and shared WeChat state used by the WeChat entry activity.
 */
package cn.zentelin.sy;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class AppConstants {
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	public static IWXAPI wx_api;
	
	/**
	 * Zero means no Lua callback is pending.
	 */
	public static int wxFuncCallback = 0;
}
