package com.lenovo.lenovomain;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
