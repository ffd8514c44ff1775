package com.velrito.mini;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
