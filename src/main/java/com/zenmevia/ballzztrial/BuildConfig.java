package com.zenmevia.ballzztrial;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
