package com.fenvania.app.vion.vian_health;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
