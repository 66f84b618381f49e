package com.syvitia.android.kingdomscharge_beta;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
