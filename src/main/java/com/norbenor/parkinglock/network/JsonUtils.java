package com.norbenor.parkinglock.network;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norbenor.parkinglock.annotation.GsonExcludeField;

public class JsonUtils {

    /**
     * One shared Gson: fields marked GsonExcludeField are skipped when writing and reading; no
     * whole class is skipped.
     */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(GsonExcludeField.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /**
     * The bean as JSON, without fields marked {@link GsonExcludeField}.
     */
    public static String jsonStringFromBean(Object bean) {
        return GSON.toJson(bean);
    }

    /**
     * The JSON read into clazz, a BaseEntity type; null when it cannot be parsed.
     */
    public static BaseEntity parseMainBeanFromJson(String json, Class<?> clazz) {
        try {
            return (BaseEntity) GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
