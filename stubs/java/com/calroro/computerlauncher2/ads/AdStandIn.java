package com.calroro.computerlauncher2.ads;

/**
 * Stand-in for the ad service: it always promotes the same one app, shown on the desktop as an
 * AppAdIcon that opens its store page.
 */
public class AdStandIn {
    public static final String PKG = "com.calroro.promoted.app";
    public static final String LABEL = "Promoted App";
    public static final String URL = "market://details?id=" + PKG;
}
