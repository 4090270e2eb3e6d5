package com.dorrono.shopping;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
