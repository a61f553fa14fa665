/*
 * Lazily builds one default-configured Gson and returns that same instance to every caller in the
 * process.
 */
package com.garvevia.tv.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 全局共用的 Gson
 */
public class MyGson {

    private static Gson gson;

    private MyGson() {
    }

    /**
     * Synchronized, so two threads making the first call at once cannot each build their own
     * instance.
     */
    public static synchronized Gson getInstance() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }
}
