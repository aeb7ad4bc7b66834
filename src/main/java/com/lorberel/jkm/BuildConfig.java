package com.lorberel.jkm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
