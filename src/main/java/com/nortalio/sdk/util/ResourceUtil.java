/*
 * Each getter asks Resources.getIdentifier with a fixed resource type, so the SDK finds its
 * layouts, ids, strings, animations and mipmaps by name in whatever app it is merged into.
 */
package com.nortalio.sdk.util;

import android.content.Context;

/**
 * Looks resource ids up by name in the app's package; 0 when there is none.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // The lookup uses the context's package name, which is the host app's package. A name
        // missing there gives 0, and callers such as getString then throw while findViewById
        // returns null.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
