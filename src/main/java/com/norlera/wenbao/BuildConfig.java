package com.norlera.wenbao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
