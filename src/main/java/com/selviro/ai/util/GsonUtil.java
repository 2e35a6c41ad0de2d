/*
 * Wraps a single Gson instance for serialising objects and parsing JSON. Malformed text turns into
 * a logged null instead of an exception.
 */
package com.selviro.ai.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonUtil {
    /**
     * Gson instances are thread-safe, so one static instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * The Type overload keeps generic element types, for example a List of a model class.
     */
    public static String toJson(Object obj, Type type) {
        return GSON.toJson(obj, type);
    }

    /**
     * @return the parsed object, or null for empty or malformed text
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            LogUtil.error("GsonUtil", "fromJson: " + e.getMessage());
            return null;
        }
    }

    /**
     * This overload is for generic targets built with a Type, such as a List of a model class; it
     * gives the same null on syntax errors.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            LogUtil.error("GsonUtil", "fromJson: " + e.getMessage());
            return null;
        }
    }
}
