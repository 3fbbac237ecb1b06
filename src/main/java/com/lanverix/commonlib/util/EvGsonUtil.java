package com.lanverix.commonlib.util;

import com.google.gson.Gson;

public class EvGsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Parses json into the class; null when it is not valid for it.
     */
    public static <T> T toType(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            EvLog.e("EvGsonUtil", "toType: " + e);
            return null;
        }
    }
}
