package com.fast.ext;

import android.util.Log;
import android.util.Xml;

import com.fast.mixsdk.FastMixSDK;
import com.fast.mixsdk.utils.ReflectUtils;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 渠道扩展: assets/fast_ext_config.xml lists each extension method of the channel as
 * <method name="..." class="..."/>; the class's static getInstance() serves it. extendFunc calls
 * reach the method of that name with the JSON parameters as a String, and native notices reach
 * notifyNative(int, String) of the class listed for "notifyNative", if one is.
 */
public class FastExt {
    private static final String TAG = "FastExt";
    private static final String EXT_CONFIG = "fast_ext_config.xml";

    private static FastExt instance;

    private final HashMap<String, String> mMethods = new HashMap<String, String>();

    private FastExt() {
        // Any failure here, such as a missing or malformed file, is only logged and leaves
        // mMethods empty. Every callChannelExt then throws.
        try (InputStream in = FastMixSDK.getInstance().getContext().getAssets().open(EXT_CONFIG)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "method".equals(parser.getName())) {
                    // getAttributeValue gives null for a missing attribute. A method listed
                    // without a class therefore counts as absent, and a name listed twice keeps
                    // the last class.
                    mMethods.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "class"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "load " + EXT_CONFIG + " failed: " + e.getMessage());
        }
    }

    /**
     * Created on first use, so the config is read once per process and later edits to the file are
     * not seen.
     */
    public static FastExt getInstance() {
        if (instance == null) {
            instance = new FastExt();
        }
        return instance;
    }

    /**
     * The method's answer as a String, "" when it returns nothing; throws when the channel
     * extension has no such method.
     */
    public String callChannelExt(String method, JSONObject params) {
        String className = mMethods.get(method);
        if (className == null) {
            throw new UnsupportedOperationException("no channel extension method " + method);
        }
        // The method is looked up by name and gets one argument, the params serialized as a JSON
        // string.
        Object result = ReflectUtils.reflect(className).method("getInstance").method(method, params.toString()).get();
        return result == null ? "" : result.toString();
    }

    public void notifyNative(int type, String data) {
        // Without a "notifyNative" entry the notice is dropped without any log.
        String className = mMethods.get("notifyNative");
        if (className != null) {
            ReflectUtils.reflect(className).method("getInstance").method("notifyNative", type, data);
        }
    }
}
