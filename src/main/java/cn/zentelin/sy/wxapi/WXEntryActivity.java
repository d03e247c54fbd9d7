/*
 * Receives WeChat responses delivered by intent. For a login response, it passes the auth code to
 * a registered Lua callback on the engine's GL thread. The callback handle is used only once.
 */
package cn.zentelin.sy.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.zentelin.sy.AppConstants;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		// AppConstants.wx_api must already be set; it routes the intent back to onReq or onResp
		// here.
		AppConstants.wx_api.handleIntent(getIntent(), this);

	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// The SendAuth (login) response; pass the auth code to Lua
		if( resp.getType() == ConstantsAPI.COMMAND_SENDAUTH ) {
			final String code = ((SendAuth.Resp)resp).code;
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					// With no pending handle, a repeated response does nothing.
					if( AppConstants.wxFuncCallback != 0 ) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(AppConstants.wxFuncCallback, code);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(AppConstants.wxFuncCallback);
						// Clearing the handle after release stops a freed handle from being called
						// again.
						AppConstants.wxFuncCallback = 0;
					}
				}
			};
			
			// Lua runs on the engine's GL thread, which also sets the handle in login
			((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(run);
			
		}
		
		// The activity finishes on every response type, not only login.
		WXEntryActivity.this.finish();
	}
}
