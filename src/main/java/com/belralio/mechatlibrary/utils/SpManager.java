/*
 * Wraps one private preferences file named mc_chat, opened from the given context and used to read
 * and write strings by key.
 */
package com.belralio.mechatlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天库的 SharedPreferences 存取。
 */
public class SpManager {
    private static final String SP_NAME = "mc_chat";
    private SharedPreferences sp;

    public SpManager(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a read made right afterwards already sees
        // the new value in memory.
        sp.edit().putString(key, value).apply();
    }
}
