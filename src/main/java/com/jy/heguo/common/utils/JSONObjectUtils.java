/*
 * Reads values from a JSONObject that may be null, with fallbacks.
 */
package com.jy.heguo.common.utils;

import org.json.JSONObject;

/**
 * JSON取值，json为null或值缺失/为null时返回默认值
 */
public class JSONObjectUtils {

    public static String optString(JSONObject json, String key, String def) {
        // isNull is true both for a missing key and for a JSON null, so the text "null" is never
        // returned.
        if (json == null || json.isNull(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    public static int optInt(JSONObject json, String key, int def) {
        if (json == null) {
            return def;
        }
        // optInt also converts numeric strings and truncates doubles, and returns def for anything
        // else.
        return json.optInt(key, def);
    }
}
