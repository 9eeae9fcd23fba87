package com.cyridex.yewen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
