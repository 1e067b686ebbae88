package com.zallavia.app.config;

/** Switches for features that depend on outside services. */
public class FeatureFlags {
    /** The sale page's "buy with Google" row: off, since the Google Pay client is never ready here. */
    public static boolean googleCheckoutEnabled = false;
}
