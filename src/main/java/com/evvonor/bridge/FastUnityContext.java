/*
 * Hosts the Unity player as the game's Android activity and exposes public methods that the Unity
 * side calls to reach the mixed SDK. These cover login, pay, logout, role-data submission,
 * permissions, web views, config lookups and reflective plugin calls. JSON strings from Unity are
 * parsed into SDK model objects on the calling thread, and most SDK actions are then posted to the
 * main thread through runOnMainThread or runOnUiThread. Each lifecycle, permission and
 * activity-result callback it overrides is handed to FastMixSDK. Results come back through
 * UnityEvvoNorListener, which calls sendCallback to message the Unity game object named by
 * CALLBACK_GAMEOBJECT_NAME.
 */
package com.evvonor.bridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.fast.ext.FastExt;
import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.impl.EvvoNorImpl;
import com.fast.mixsdk.model.FastSDKParams;
import com.fast.mixsdk.model.pay.FastPayParams;
import com.fast.mixsdk.model.user.FastGameData;
import com.fast.mixsdk.plugin.FastPay;
import com.fast.mixsdk.plugin.FastPermission;
import com.fast.mixsdk.plugin.FastUser;
import com.fast.mixsdk.utils.FastUtils;
import com.fast.mixsdk.utils.Logger;
import com.fast.mixsdk.widget.webview.FastWebViewManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FastUnityContext extends UnityPlayerActivity{
	public static final String TAG = "FastUnityContext";

	/**
	 * Must match the name of a GameObject in the running Unity scene, or messages sent by
	 * sendCallback have no receiver.
	 */
	public static final String CALLBACK_GAMEOBJECT_NAME = "(evvonor_callback)";
	/**
	 * Name of the Unity method that receives both SDK results from UnityEvvoNorListener and
	 * permission-request results from requestPermissions.
	 */
	public static final String CALLBACK_NOR_RESULT = "OnAndroidResult";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Display cutout modes exist only from API 28 (P). Short-edges mode lets the game draw
		// into the notch area; older devices skip this step.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		//全屏沉浸式，隐藏状态栏和导航栏
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
				View.SYSTEM_UI_FLAG_IMMERSIVE;
		// The immersive flags hide the status and navigation bars and lay the content out as if
		// they were absent, so the Unity view fills the whole screen.
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// Runs after super.onCreate, so the Unity player activity is already set up when the SDK
		// receives this activity.
		initSDK();
	}

	//数据格式化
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

	
	/**
	 * These three getters read fixed keys from EvvoNorImpl's SDK parameters, whereas
	 * getEvvoNorParam reads FastMixSDK's parameters and checks that the key exists first.
	 */
	public String getInitUrl(){
		return EvvoNorImpl.getInstance().getSDKParams().getString("Fast_Init_Url");
	}

	public String getFastCenterDomain(){
		return EvvoNorImpl.getInstance().getSDKParams().getString("Fast_Center_Domain");
	}

	public String getFastRoleDomain(){
		return EvvoNorImpl.getInstance().getSDKParams().getString("Fast_Role_Domain");
	}
	
	/**
	 * Called on the invoking thread, unlike logout, switchLogin, pay, submitExtraData and exit,
	 * which post their SDK call to the main thread.
	 */
	public void login() {
		FastUser.getInstance().login();
	}

	public void setLoginExtension(String data){
		FastUser.getInstance().setLoginExtension(data);
	}

    public void pay(String payParams) {
		// Parsing happens on the caller's thread and only the pay call is posted, so the parsed
		// object is held in a final local that the Runnable can capture.
		final FastPayParams solmeTixPayParams = parsePayParams(payParams);
		FastMixSDK.getInstance().runOnMainThread(new Runnable(){
			public void run(){
				FastPay.getInstance().pay(solmeTixPayParams);
			}
		});
    }
	
	public void logout(){
		FastMixSDK.getInstance().runOnMainThread(new Runnable(){
            public void run(){
			    FastUser.getInstance().logout();
            }
        });
	}

	public void switchLogin(){
		FastMixSDK.getInstance().runOnMainThread(new Runnable(){
			public void run(){
				FastUser.getInstance().switchLogin();
			}
		});
	}

	public void submitExtraData(String gameData) {
		// If a key is missing the parse still returns an object, with only the fields read before
		// the failure, and that object is still posted to submitExtraData.
		final FastGameData fastGameData = parseGameData(gameData);
		FastMixSDK.getInstance().runOnMainThread(new Runnable(){
            public void run(){
			    FastUser.getInstance().submitExtraData(fastGameData);
            }
        });
	}

	public void exit() {
		FastMixSDK.getInstance().runOnMainThread(new Runnable(){
            public void run(){
                FastUser.getInstance().exit();
            }
        });
	}

    public void initSDK(){
        // The listener is registered before init and onCreate, so any result those calls report
        // already has a receiver that forwards it to Unity.
        FastMixSDK.getInstance().setSDKListener(new UnityEvvoNorListener(FastUnityContext.this));
		FastMixSDK.getInstance().init(this);
		FastMixSDK.getInstance().onCreate();
    }

    public String getChannelId(){
        return FastMixSDK.getInstance().getChannelID();
    }

    public String getSubChannelId(){
        return FastMixSDK.getInstance().getSubChannelID();
    }

    /**
     * 扩展接口调用
     * @param method  方法名
     * @param paramJson  json格式的参数
     * @return 返回值
     */
    public String extendFunc(String method, String paramJson){
        // Logs each key and its value, then passes the whole JSON object to FastExt. Malformed
        // JSON or any exception from the extension makes the method return null. For example,
        // paramJson {"a":1} logs a=1 and calls callChannelExt(method, {"a":1}).
        Logger.w(TAG, "method=" + method + "  params=" + paramJson);
        try {
            JSONObject params=new JSONObject(paramJson);
            Iterator<String> iterator = params.keys();
            while(iterator.hasNext()){
                String json_key = iterator.next();
                // getString converts non-string values such as numbers to text, so logging a
                // numeric parameter does not throw.
                Logger.w(TAG, json_key + "=" + params.getString(json_key));
            }
            return FastExt.getInstance().callChannelExt(method, params);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public String notifyNative(int type ,String data){
        // The data is cached before it is forwarded, so the cached copy exists by the time
        // FastUser and FastExt receive the notification.
        cacheData(type, data);

        FastUser.getInstance().notifyNative(type, data);

        try{
            // FastExt is notified only when fast_ext_config.xml sits at the root of the app's
            // assets. Any error here is only logged, and notifyNative returns null in every case.
            String[] list = FastMixSDK.getInstance().getContext().getAssets().list("");
            boolean contain = FastUtils.contain(list, "fast_ext_config.xml");
            if (contain) {
                FastExt.getInstance().notifyNative(type, data);
            }
        } catch (Exception e) {
            android.util.Log.w(TAG, "渠道Ext调用报错，可能不存在Ext。" + e.getMessage());
        }

        return null;
    }
	
    private void cacheData(int dataType, String data){
        try {
            Logger.w("123", "中间层cacheData," + data);
            // Only types 1201 and 1401 are cached, under EvvoNor_Server_List and
            // EvvoNor_Login_Server respectively. Other types are ignored here but are still
            // forwarded by notifyNative.
            switch (dataType) {
                case 1201:

                    Logger.w("123", "中间层cacheData,缓存区服列表");
                    FastMixSDK.getInstance().setChannelCache("EvvoNor_Server_List", data);

                    break;

                case 1401:

                    Logger.w("123", "中间层cacheData,缓存登录游戏服数据");
                    FastMixSDK.getInstance().setChannelCache("EvvoNor_Login_Server", data);

                    break;

                default:

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理商品信息
     */
    public void dealProductList(String productInfos) {
        FastUser.getInstance().dealProductList(productInfos);
    }

    public String getSDKExtension() {
        return FastUser.getInstance().getSDKExtension();
    }

    public String getEvvoNorParam(String key){
		FastSDKParams params = FastMixSDK.getInstance().getSDKParams();
		// A key missing from the config is logged and yields an empty string, so callers cannot
		// tell an absent key from one set to an empty value.
		if(params.contains(key)){
			return params.getString(key);
		}else{
			Log.w(TAG, "查找的参数在配置文件中不存在，key=" + key);
		}
		return "";
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The SDK is notified after the framework has applied the new configuration, the reverse
        // of the lifecycle callbacks below.
        FastMixSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        // In the start, resume, pause, restart, stop and destroy callbacks the SDK hook runs
        // before super, so the SDK reacts before the Unity player does.
        FastMixSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onResume() {
        FastMixSDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        FastMixSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        FastMixSDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    protected void onStop() {

        FastMixSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        FastMixSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent goes only to the SDK; the Unity base class implementation is not invoked.
        FastMixSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back presses are left entirely to the SDK, so the default behaviour of finishing the
        // activity does not run here.
        FastMixSDK.getInstance().onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        FastMixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    //转发给SDK处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the SDK only. Both the permission flow and PermissionActivity
        // report through this path using their request codes.
        FastMixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // The SDK sees focus changes before the Unity base class does.
        FastMixSDK.getInstance().onWindowFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    public boolean isSupportLogout(){
	    // Each isSupport check asks FastUser whether it reports a method with exactly this name,
	    // so the string has to match the method name.
	    return FastUser.getInstance().hasMethod("logout");
    }

    public boolean isSupportExit(){
        return FastUser.getInstance().hasMethod("exit");
    }

    public boolean isSupportSwitchLogin(){
        return FastUser.getInstance().hasMethod("switchLogin");
    }
    /**
     * 发送普通结果回调给Unity
     */
    public void sendCallback(String method,String msg){
        // A null msg is replaced by an empty string before it crosses into Unity. UnitySendMessage
        // queues the message, so the C# handler runs later on Unity's thread rather than inside
        // this call.
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, method, msg ==null ? "" : msg);
    }
	
	
	/**
     * 解析支付参数信息
     *
     * @param jsonStr 支付数据 JSON 字符串
     * @return 结果返回对象
     */
    private FastPayParams parsePayParams(String jsonStr) {
        FastPayParams params = null;
        try {
            // Every field from productId to cpExtra, plus extension, is required: each get call
            // throws on a missing key or an unconvertible value. The catch logs the error and
            // returns the object with only the fields set before the failing key.
            params = new FastPayParams();

			JSONObject payData = new JSONObject(jsonStr);

            params.setProductId(payData.getString("productId"));
            params.setProductName(payData.getString("productName"));
            params.setProductDesc(payData.getString("productDesc"));
            // getInt accepts either JSON numbers or numeric strings, so "price":"600" and
            // "price":600 both set 600.
            params.setPrice(payData.getInt("price"));
            params.setBuyNum(payData.getInt("buyNum"));
            params.setCoinNum(payData.getInt("coinNum"));
            params.setServerId(payData.getString("serverId"));
            // serverId is used twice: it is stored as given, and it is also converted by
            // FastUtils.getGameServerId into the game server id.
            params.setGameServerId(FastUtils.getGameServerId(payData.getString("serverId")));
            params.setServerName(payData.getString("serverName"));
            params.setRoleId(payData.getString("roleId"));
            params.setRoleName(payData.getString("roleName"));
            params.setRoleLevel(payData.getInt("roleLevel"));
            params.setVip(payData.getString("vip"));
            params.setOrderID(payData.getString("orderId"));
            params.setCpExtra(payData.getString("cpExtra"));

            // extension must be a nested JSON object, not a string holding JSON; otherwise
            // getJSONObject throws and the extension stays unset.
            JSONObject jsonObject = payData.getJSONObject("extension");
            params.setExtension(jsonObject);
            Logger.w("123", "中间层parsePayParams=" + params);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EvvoNor","解析支付参数失败");
        }
        return params;
    }
	
	/**
     * 解析用户扩展接口信息
     *
     * @param jsonStr 游戏数据
     * @return 结果返回对象
     */
    private FastGameData parseGameData(String jsonStr){
        // Created before the try, so even malformed input returns a usable object, with its fields
        // left at their defaults.
        FastGameData fastGameData = new FastGameData();
        try {

			JSONObject gameData = new JSONObject(jsonStr);
            fastGameData.setDataType(gameData.getInt("dataType"));
            fastGameData.setRoleId(gameData.getString("roleId"));
            fastGameData.setRoleName(gameData.getString("roleName"));
            // roleLevel and vip are read as strings here, while parsePayParams reads roleLevel as
            // an int; getString accepts either numeric or string JSON values.
            fastGameData.setRoleLevel(gameData.getString("roleLevel"));
            fastGameData.setServerId(gameData.getString("serverId"));
            fastGameData.setGameServerId(FastUtils.getGameServerId(gameData.getString("serverId")));
            fastGameData.setServerName(gameData.getString("serverName"));
            fastGameData.setMoneyNum(gameData.getInt("moneyNum"));
            fastGameData.setCreateRoleTime(gameData.getString("createRoleTime"));
            // power is read as a long, so values beyond int range are kept.
            fastGameData.setPower(gameData.getLong("power"));
            fastGameData.setVipLevel(gameData.getString("vip"));

            fastGameData.setProfessionId(gameData.getString("professionId"));
            fastGameData.setProfession(gameData.getString("profession"));
            fastGameData.setGender(gameData.getString("gender"));
            fastGameData.setPartyId(gameData.getString("partyId"));
            fastGameData.setPartyName(gameData.getString("partyName"));
            fastGameData.setPartyRoleId(gameData.getString("partyRoleId"));
            fastGameData.setPartyRoleName(gameData.getString("partyRoleName"));
            // friends is stored as raw text; if it is a JSON array or object, getString returns
            // its JSON text.
            fastGameData.setJsonFriend(gameData.getString("friends"));
            Logger.w("123", "中间层parseGameData=" + fastGameData);
		} catch (JSONException e) {
			e.printStackTrace();
            Log.e("EvvoNor","解析提交扩展参数失败");
		}
		return fastGameData;
    }

	/**
	 * 检测权限
	 */
	public boolean checkPermission(String permissions){
        // Checked synchronously on the caller's thread, with this activity as the context.
        return FastPermission.Companion.getInstance().checkPermission(this, permissions);
    }

	/**
	 * 申请权限
	 */
	public  void requestPermissions(String permissions){
		// The request runs on the UI thread. Its result string goes back to Unity through
		// sendCallback as OnAndroidResult, the same method that receives SDK results, so the Unity
		// handler has to tell the two apart by their content.
		this.runOnUiThread(()->
                FastPermission.Companion.getInstance().requestPermissionsFromUnity(this, permissions, result -> sendCallback(CALLBACK_NOR_RESULT, result)));
	}

	/**
	 * 设置WebView的配置参数
	 * @param url  配置参数
	 */
	public void setWebViewConfig(String url) {
		// setWebViewConfig has to run before createWebView because show uses the stored config.
		// Both go through runOnUiThread, so calls made back to back from one thread keep their
		// order.
		this.runOnUiThread(()->{
			Logger.w(TAG, "call setWebViewConfig" + url);
			FastWebViewManager.INSTANCE.setConfig(url);
		});
	}

	/**
	 * 按setWebViewConfig设置的参数显示WebView
	 */
	public void createWebView(){
		this.runOnUiThread(()->{
			Logger.w(TAG, "call createWebView on UI Thread");
			FastWebViewManager.INSTANCE.show(this);
		});
	}

	/**
	 * 统一反射调用某些方法，不需要返回值
	 * @param className  调用类
	 * @param method  调用方法
	 * @param params  方法参数
	 */
	public void callPluginFunc(String className, String method, Object... params){
		// Posted to the UI thread and returns at once. PluginsFunc logs and swallows any failure,
		// so the caller receives no signal.
		this.runOnUiThread(()->{
			PluginsFunc.getInstance().callPluginFunc(className, method, params);
		});
	}

	/**
	 * 统一反射调用某些方法，期望从Plugin获取返回值
	 */
	public String callPluginFuncWithReturn(String className, String method, Object... params){
		// Runs on the caller's thread rather than the UI thread, because the value has to be
		// returned synchronously.
		return PluginsFunc.getInstance().callPluginFuncWithReturn(className, method, params);
	}
}
