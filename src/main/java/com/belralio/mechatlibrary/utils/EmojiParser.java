/*
 * Turns a string into a SpannableStringBuilder in which each non-ASCII code point with a matching
 * drawable is covered by an ImageSpan, while other characters stay text. Drawable ids are looked
 * up by name once per code point and cached, misses included. One shared instance is bound to the
 * application context.
 */
package com.belralio.mechatlibrary.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * 把文本中的 emoji 字符替换为 emoji_<十六进制码点> 图片。没有对应图片的字符保持文字。
 */
public class EmojiParser {
    private static EmojiParser instance;
    private Context mContext;
    /**
     * Code point to drawable id, 0 when the library has no picture for it.
     */
    private final Map<Integer, Integer> ids = new HashMap<Integer, Integer>();

    private EmojiParser(Context context) {
        mContext = context;
    }

    public static synchronized EmojiParser getInstance(Context context) {
        // 应用上下文变了（如进程内新的 Application）时重建
        Context app = context.getApplicationContext();
        // Falls back to the given context when there is no application context.
        if (app == null) {
            app = context;
        }
        // A new instance also starts with an empty id cache.
        if (instance == null || instance.mContext != app) {
            instance = new EmojiParser(app);
        }
        return instance;
    }

    public CharSequence parse(String text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Steps by code point, not char; for example, a character above U+FFFF has len 2, and its
        // span covers both chars.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            int len = Character.charCount(codePoint);
            // Code points below 0x80 skip the lookup entirely.
            int resId = codePoint < 0x80 ? 0 : getDrawableId(codePoint);
            if (resId != 0) {
                builder.setSpan(new ImageSpan(mContext, resId), i, i + len,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += len;
        }
        return builder;
    }

    private int getDrawableId(int codePoint) {
        Integer id = ids.get(codePoint);
        if (id == null) {
            // toHexString gives lowercase hex with no padding, for example 0x1f61d becomes
            // emoji_1f61d.
            String name = "emoji_" + Integer.toHexString(codePoint);
            id = ResourceUtils.getResourceId(mContext, "drawable", name);
            if (id == 0) {
                // 个别图片名带后缀，如 emoji_1f61d_bz
                id = ResourceUtils.getResourceId(mContext, "drawable", name + "_bz");
            }
            // Misses are cached as 0 too, so an unknown character costs two lookups only once.
            ids.put(codePoint, id);
        }
        return id;
    }
}
