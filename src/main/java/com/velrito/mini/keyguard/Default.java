/*
 * Holds constant defaults for lockscreen settings: boolean switches for keyguard, weather, weather
 * type, first launch and fast torch, plus a default city.
 */
package com.velrito.mini.keyguard;

/**
 * 锁屏默认参数设置
 */
public class Default {

    public static final boolean TOGGLE_KEYGUARD = true;
    public static final boolean TOGGLE_WEATHER = true;
    public static final boolean TOGGLE_WEATHER_TYPE = true;
    public static final boolean FIRST_LAUNCH_KEYGUARD = true;

    public static final boolean TOGGLE_FAST_TORCH = true;

    public static final boolean WEATHER_ENABLE = true;
    public static final String CITY = "北京";
}
