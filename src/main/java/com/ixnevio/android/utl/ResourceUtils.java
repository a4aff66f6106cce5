/*
 * Looks up resource ids by name in the app's own package, for the mipmap and string types.
 * getIdentifier returns 0 when there is no match.
 */
package com.ixnevio.android.utl;

import android.content.Context;

public class ResourceUtils {

    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
