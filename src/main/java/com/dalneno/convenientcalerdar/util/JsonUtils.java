/*
 * Gson wrappers for writing and reading JSON. Both readers return null for a null or empty string
 * and for input Gson cannot parse, after printing the stack trace, so callers must check for null.
 */
package com.dalneno.convenientcalerdar.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @descrip json相关工具
 */
public class JsonUtils {

    /**
     * 将java对象转成json串
     */
    public static <T> String toJson2(T src) {
        Gson gson = new Gson();
        return gson.toJson(src);
    }

    /**
     * 将json串转成java对象
     */
    public static <T> T fromJson2(String json, Class<T> clazz) {
        T t = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                t = gson.fromJson(json, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * fromJson2的变种（使用范型兼容列表对象化）
     */
    public static <T> List<T> fromJsonList(String json, Type type) {
        List<T> list = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                list = gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
