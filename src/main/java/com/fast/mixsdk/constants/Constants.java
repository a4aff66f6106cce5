/*
 * A compile-time constant, so classes reading it copy its value in at build.
 */
package com.fast.mixsdk.constants;

public class Constants {
    public static final int SDK_VERSION_CODE = 1113;
}
