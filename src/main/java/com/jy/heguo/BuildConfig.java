package com.jy.heguo;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
