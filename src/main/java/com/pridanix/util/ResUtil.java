/*
 * Five public wrappers differ only in the resource type they pass to one private lookup, which
 * searches the running app's own package by name.
 */
package com.pridanix.util;

import android.content.Context;

/**
 * Looks resources up by name in the context's own package, so that the SDK's code needs no R
 * class of its own.
 */
public class ResUtil {

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
     * rather than an exception; the name is the bare resource name, such as whale_title.
     */
    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }
}
