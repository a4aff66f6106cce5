/*
 * Wraps a string map of developer settings, read by key.
 */
package com.fast.mixsdk.model;

import java.util.Map;

/**
 * 开发者配置参数(fast_developer_config.properties)
 */
public class FastSDKParams {
    private final Map<String, String> configs;

    public FastSDKParams(Map<String, String> configs) {
        // Keeps the caller's map itself, so later changes to it show here.
        this.configs = configs;
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    /**
     * A missing key gives null.
     */
    public String getString(String key) {
        return configs.get(key);
    }
}
