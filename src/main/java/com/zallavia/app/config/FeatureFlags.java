package com.zallavia.app.config;

/** Switches for features that depend on outside services. */
public class FeatureFlags {
    /** The sale page's "buy with Google" row: it resets the cart to the sale and opens the cart. */
    public static boolean googleCheckoutEnabled = true;
}
