/*
 * Wraps one private SharedPreferences file in a lazily created singleton with typed getters and a
 * put that dispatches on the value's runtime type. getInstance stores the given context statically
 * and builds the instance on the first call, so the preferences are opened from the first caller's
 * context.
 */
package com.talviren.bluervoice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharePreferenceUtils {


    private SharedPreferences sp;
    private static SharePreferenceUtils instance = null;
    private static Context context;

    /**
     * Reads the static context, so it must only run from getInstance after the context has been
     * assigned.
     */
    private SharePreferenceUtils() {
        sp = context.getSharedPreferences(
                "com.talviren.bluervoice.SHARE_PREFERENCE", Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtils getInstance(Context athContext) {
        context = athContext;
        if (instance == null) {
            synchronized (SharePreferenceUtils.class) {
                if (instance == null) {
                    instance = new SharePreferenceUtils();
                }
            }
        }
        return instance;
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        // Only Boolean, Integer and String values are written; any other type, including null, is
        // logged and an empty edit is applied.
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else {
            Log.e(getClass().getCanonicalName(),
                    "Unexpected type:" + key + "=" + object);
        }
        editor.apply();
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false here and as null in getString.
        return sp.getBoolean(key, false);
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }


}
