/*
 * Stores channel values of any type under string keys.
 */
package com.fast.mixsdk.model;

import java.util.HashMap;

/**
 * 渠道数据缓存
 */
public class FastChannelCache {
    private final HashMap<String, Object> cache = new HashMap<String, Object>();

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // Unchecked cast: a wrong T fails only where the value is used, and a missing key gives
        // null.
        return (T) cache.get(key);
    }

    public <T> void put(String key, T value) {
        cache.put(key, value);
    }
}
