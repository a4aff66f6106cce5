/*
 * Resolves resource ids by name in the context's own package through Resources.getIdentifier, with
 * one helper per resource type, all of which go through getId. A result of 0 means the name was
 * not found or the lookup failed.
 */
package com.fast.mixsdk.utils;

import android.content.Context;
import android.util.Log;

public class ResourceUtil {

    public static int getViewId(Context context, String key) {
        return getId(context, "id", key);
    }

    public static int getStyle(Context context, String key) {
        return getId(context, "style", key);
    }

    public static int getAnimId(Context context, String key) {
        return getId(context, "anim", key);
    }

    public static int getLayoutId(Context context, String key) {
        return getId(context, "layout", key);
    }

    public static int getDrawableId(Context context, String key) {
        // Tries drawable first and falls back to mipmap when that gives 0; getMipmapId does the
        // reverse. A hit on the first type calls getId again to return the value.
        return getId(context, "drawable", key) == 0 ? getId(context, "mipmap", key) : getId(context, "drawable", key);
    }

    public static int getMipmapId(Context context, String key) {
        return getId(context, "mipmap", key) == 0 ? getId(context, "drawable", key) : getId(context, "mipmap", key);
    }


    public static int getColorId(Context context, String key) {
        return getId(context, "color", key);
    }


    public static int getStringId(Context context, String key) {
        return  getId(context, "string", key);
    }


    public static int getId(Context context, String name, String key) {
        try {
            return context.getResources().getIdentifier(key, name, context.getPackageName());
        } catch (Exception e) {
            Log.w("getId error in ResourceUtil", e.getMessage());
            return 0;
        }
    }
}
