/*
 * Relays SDK results to Unity. onResult moves to the main thread, packs the code and message into
 * a JSON string, and sends it through FastUnityContext.sendCallback as OnAndroidResult. For
 * example, code 1 with msg "ok" reaches Unity as {"code":1,"msg":"ok"}.
 */
package com.evvonor.bridge;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.interfaces.IFastSDKCallback;
import com.fast.mixsdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityEvvoNorListener implements IFastSDKCallback {
	private FastUnityContext context;
	public UnityEvvoNorListener(FastUnityContext activity) {
		context = activity;
	}
	@Override
	public void onResult(final int code, final String msg) {
		FastMixSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Logger.w("UnityEvvoNorListener", "onResult code=" + code + " msg=" + msg);
				context.sendCallback(FastUnityContext.CALLBACK_NOR_RESULT,getResultString(code, msg));
			}
		});
	}

	private String getResultString(int code, String msg){
		JSONObject ret = new JSONObject();

		try {
			ret.put("code",code);
			ret.put("msg",msg);
		}catch (JSONException e){
			e.printStackTrace();
		}

		return ret.toString();
	}
}
