/*
 * Detects a display cutout and reports its size, and looks up device details from a remote
 * service, delivering each result as a JSON string through a listener. getInstance builds one
 * shared object from the SDK's context and settings. setListener has to be called before
 * openNotchScreen, getNotchScreen or getDeviceInfo, since all three report through the
 * MessageCallBack it creates, which maps message names to result codes 700, 701 and 702. Cutout
 * data comes from the notch library first; when it reports none, the remote service is asked and a
 * successful answer is kept in phoneInfoData. Device info is cached in shared preferences with an
 * expiry taken from the reply.
 */
package com.fast.mixsdk.notch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.interfaces.IYKNotch;
import com.fast.mixsdk.listener.FastCommonCallback;
import com.fast.mixsdk.notch.util.net.CallBack;
import com.fast.mixsdk.notch.util.net.HttpConnect;
import com.fast.mixsdk.notch.util.net.MessageCallBack;
import com.fast.mixsdk.utils.Logger;
import com.ixnevio.notchlib.INotchScreen;
import com.ixnevio.notchlib.NotchScreenManager;
import com.ixnevio.notchlib.utils.ScreenUtil;
import com.ixnevio.notchlib.utils.SharePreferencesUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Notch implements IYKNotch {
    private final String TAG = "Notch";
    /**
     * Default endpoint, replaced in the constructor by a non-empty Fast_Notch_Url SDK parameter
     * and later by setCenterURl; both the cutout lookup and the device-info request post to it.
     */
    private String notchScreenUrl = "http://203.0.113.10:88/index.php/phone/phone_model/get_by_code";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile Notch notch;
    /**
     * Taken from the SDK at construction; used for UI-thread work, screen metrics and shared
     * preferences.
     */
    private final Activity activity;
    public MessageCallBack mMessageCallBack;
    public String openNotchSuccess = "open_notch_success";
    /**
     * Stays null until a cutout lookup reply has status 1, and is set back to null by any later
     * reply that does not, so the next getNotchScreen asks the service again.
     */
    private JSONObject phoneInfoData = null;
    private String isOpenNotch = "false";
    private FastCommonCallback mFastCommonCallback;

    /**
     * Requires the SDK to already hold its context and parameters. The hasNotch() call at the end
     * starts the library query that fills the hasNotch field.
     */
    private Notch() {
        this.activity = FastMixSDK.getInstance().getContext();
        String notchUrl = FastMixSDK.getInstance().getSDKParams().getString("Fast_Notch_Url");
        if (null != notchUrl && !"".equals(notchUrl)) {
            notchScreenUrl = notchUrl;
        }
        hasNotch();
    }

    public static Notch getInstance() {
        if (notch == null) {
            synchronized (Notch.class) {
                if (notch == null) {
                    Log.i("Notch", "1.1.13-beta6");
                    notch = new Notch();
                }
            }
        }
        return notch;
    }

    @Override
    public void setCenterURl(String centerURl) {
        notchScreenUrl = centerURl;
    }

    @Override
    public void setListener(FastCommonCallback listener) {
        Logger.d(TAG, "setListener");
        mFastCommonCallback = listener;
        // Matches openNotchSuccess, notchScreenInfo and deviceInfo ignoring case and turns them
        // into 702, 700 and 701; any other name produces no result.
        mMessageCallBack = new MessageCallBack() {
            @Override
            public void callBack(String messageName, String messageContent) {
                if (messageName.equalsIgnoreCase("notchScreenInfo")) {
                    mFastCommonCallback.onResult(700,messageContent);
                } else if (messageName.equalsIgnoreCase("deviceInfo")) {
                    mFastCommonCallback.onResult(701,messageContent);
                } else if(messageName.equalsIgnoreCase(openNotchSuccess)){
                    mFastCommonCallback.onResult(702,messageContent);
                }
            }
        };
    }

    @Override
    public void openNotchScreen() {
        Logger.i(TAG, "openNotchScreen---");
        // The library call runs on the UI thread; its callback's argument is ignored and a fixed
        // success text is forwarded, which the listener turns into code 702.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotchScreenManager.getInstance().setDisplayInNotch(activity, new CallBack() {
                    @Override
                    public void callBack(final String s) {
                        mMessageCallBack.callBack(getInstance().openNotchSuccess, "open Notch Success");
                    }
                });

            }
        });
    }

    @Override
    public void getNotchScreen() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mMessageCallBack is read when the runnable runs, so setListener has to have been
                // called by then.
                yk_getNotchScreen(mMessageCallBack);
            }
        });
    }

    /**
     * 获得是否有刘海屏信息，如果不是刘海屏会去中台查询机型信息
     */
    public void yk_getNotchScreen(final MessageCallBack callBack) {
        Logger.i(TAG, "ykOpenNotchScreen");
        NotchScreenManager.getInstance().getNotchDetailInfo(activity, new INotchScreen.NotchScreenDetailInfoCallback() {
            @Override
            public void onDetailResult(INotchScreen.NotchScreenInfo notchScreenInfo, int notchWidth, int notchHeight, String notchLocation, String notchLocationDetail) {
                Logger.i(TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);
                JSONObject jsonObject = new JSONObject();
                // When the library reports a cutout, a width or height of zero or less falls back
                // to the status bar height, which is itself 0 if that resource is missing.
                if (notchScreenInfo.hasNotch) {
                    try {
                        jsonObject.put("hasNotchScreen", "true");
                        if (notchWidth <= 0) {
                            notchWidth = getStatusBarHeight(activity);
                        }
                        if (notchHeight <= 0) {
                            notchHeight = getStatusBarHeight(activity);
                        }
                        // In portrait the cutout's height is reported as notchWight, in landscape
                        // its width; e.g. a 100x80 cutout in portrait reports 80.
                        if (ScreenUtil.isPortrait(activity)) {
                            jsonObject.put("notchWight", notchHeight);
                        } else {
                            jsonObject.put("notchWight", notchWidth);
                        }
                        jsonObject.put("notchLocation", notchLocation);
                        jsonObject.put("notchLocationDetail", notchLocationDetail);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBack.callBack("notchScreenInfo", jsonObject.toString());
                    Logger.i(TAG, "hasNotchScreen():true");
                } else if (phoneInfoData == null) {
                    requestNotchScreen(notchLocation, callBack);
                } else {
                    try {
                        // Cached answer: an f of 0 reports no cutout with width 0; any other value
                        // reports a cutout sized to the status bar height.
                        if (phoneInfoData.getInt("f") == 0) {
                            jsonObject.put("hasNotchScreen", "false");
                            jsonObject.put("notchWight", 0);
                            jsonObject.put("notchLocation", notchLocation);
                            jsonObject.put("notchLocationDetail", "");
                        } else {
                            jsonObject.put("hasNotchScreen", "true");
                            jsonObject.put("notchWight", getStatusBarHeight(activity));
                            jsonObject.put("notchLocation", notchLocation);
                            jsonObject.put("notchLocationDetail", notchLocationDetail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.i(TAG, "hasNotchScreen():false");
                    callBack.callBack("notchScreenInfo", jsonObject.toString());
                }
            }
        });
    }

    /**
     * 去中台请求刘海屏信息
     */
    private void requestNotchScreen(final String notchLocation, final MessageCallBack callBack) {
        try {
            HttpConnect con = new HttpConnect();
            Map<String, Object> map = new HashMap<>();
            // The model name is URL-encoded before posting; is_shaped sends 1 or 0 from the
            // hasNotch field, which stays false until the library has answered.
            map.put("unit_type", URLEncoder.encode(getSystemModel(), "utf-8"));
            map.put("cpu_type", NotchScreenManager.getInstance().getCpuName());
            map.put("resolution", NotchScreenManager.getInstance().getScreenWH(activity));
            map.put("is_shaped", hasNotch ? 1 : 0);
            Logger.i(TAG, "NotchScreen getNotchScreenUrl:" + notchScreenUrl + "?map=unit_type:" + map.get("unit_type") + " is_shaped:" + map.get("is_shaped"));
            con.post(notchScreenUrl, map, new CallBack() {
                @Override
                public void callBack(String str) {
                    JSONObject jsonObject = new JSONObject();
                    Logger.i(TAG, "NotchScreen str:" + str);
                    try {
                        JSONObject json = new JSONObject(str);
                        int status = json.getInt("status");
                        // Only a reply with status 1 is cached.
                        phoneInfoData = status == 1 ? new JSONObject(json.getString("data")) : null;
                        // A status-1 reply with a non-zero f reports a cutout sized to the status
                        // bar height; every other reply reports no cutout and carries no
                        // notchWight key.
                        if (status == 1 && phoneInfoData.getInt("f") != 0) {
                            jsonObject.put("hasNotchScreen", "true");
                            jsonObject.put("notchWight", getStatusBarHeight(activity));
                            jsonObject.put("notchLocation", notchLocation);
                        } else {
                            isOpenNotch = "false";
                            jsonObject.put("hasNotchScreen", isOpenNotch);
                            jsonObject.put("notchLocation", notchLocation);
                        }
                        callBack.callBack("notchScreenInfo", jsonObject.toString());
                    } catch (Exception e) {
                        // Unparsable replies or missing keys land here and still produce one
                        // notchScreenInfo result, shaped like the cached no-cutout case.
                        e.printStackTrace();
                        try {
                            jsonObject.put("hasNotchScreen", "false");
                            jsonObject.put("notchWight", 0);
                            jsonObject.put("notchLocation", notchLocation);
                            jsonObject.put("notchLocationDetail", "");
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        callBack.callBack("notchScreenInfo", jsonObject.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False until the library's getNotchInfo callback sets it; read when building is_shaped for
     * both network requests.
     */
    boolean hasNotch = false;

    public void hasNotch() {
        NotchScreenManager.getInstance().getNotchInfo(activity, new INotchScreen.NotchScreenCallback() {

            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
            }
        });
    }

    @Override
    public void getDeviceInfo() {
        // A cached entry must carry expirationTime in milliseconds and a data string; an expired
        // entry is cleared and refetched, and any read or parse error also falls back to the
        // network.
        JSONObject deviceInfo = SharePreferencesUtil.getDeviceInfo(activity);
        Logger.d(TAG, "getDeviceInfo json: " + deviceInfo);
        if (deviceInfo != null) {
            try {
                long expirationTime = deviceInfo.getLong("expirationTime");
                if (expirationTime < System.currentTimeMillis()) {
                    SharePreferencesUtil.clearDeviceInfo(activity);
                    Logger.d(TAG, "getDeviceInfo expirationTime: " + expirationTime + " System.currentTimeMillis(): " + System.currentTimeMillis());
                    getDeviceInfoNetwork();
                } else {
                    deviceInfo.remove("expirationTime");
                    JSONObject data = new JSONObject(deviceInfo.getString("data"));
                    // A fresh cache hit reports right here on the calling thread without any
                    // request.
                    mMessageCallBack.callBack("deviceInfo", data.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                getDeviceInfoNetwork();
            }
        } else {
            getDeviceInfoNetwork();
        }
    }

    public void getDeviceInfoNetwork() {
        try {
            HttpConnect con = new HttpConnect();
            Map<String, Object> map = new HashMap<>();
            map.put("unit_type", URLEncoder.encode(getSystemModel(), "utf-8"));
            map.put("cpu_type", NotchScreenManager.getInstance().getCpuName());
            map.put("resolution", NotchScreenManager.getInstance().getScreenWH(activity));
            map.put("is_shaped", hasNotch ? 1 : 0);
            for (String key : map.keySet()) {
                Logger.w(TAG, key + " " + map.get(key));
            }
            con.post(notchScreenUrl, map, new CallBack() {
                @Override
                public void callBack(String str) {
                    try {
                        Logger.d(TAG, "getDeviceInfo str: " + str);
                        JSONObject json = new JSONObject(str);
                        int status = json.getInt("status");
                        // Any status other than 1 reports {"status":-1} and stops without touching
                        // the cache.
                        if (status != 1) {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("status", -1);
                                mMessageCallBack.callBack("deviceInfo", data.toString());
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        JSONObject data = json.getJSONObject("data");
                        // Expiry is now plus out_time seconds converted to milliseconds; for
                        // example out_time "3600" keeps the entry for one hour. A non-numeric
                        // out_time throws before saving and ends in the status -1 result.
                        SharePreferencesUtil.saveDeviceInfo(activity, data.toString(), System.currentTimeMillis() + Long.parseLong((data.getString("out_time"))) * 1000);
                        mMessageCallBack.callBack("deviceInfo", data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            JSONObject data = new JSONObject();
                            data.put("status", -1);
                            mMessageCallBack.callBack("deviceInfo", data.toString());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Failures before the request is sent, such as encoding the model name, also report
            // {"status":-1}.
            e.printStackTrace();
            try {
                JSONObject data = new JSONObject();
                data.put("status", -1);
                mMessageCallBack.callBack("deviceInfo", data.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    //获取通知栏高度
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; a missing resource gives id
        // 0 and the method returns 0 pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private static String getSystemModel() {
        return Build.MODEL;
    }

    @Override
    public boolean hasMethod(String method) {
        // Reports false for every method name.
        return false;
    }
}
