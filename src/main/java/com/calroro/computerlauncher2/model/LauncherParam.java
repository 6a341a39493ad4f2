/*
 * Mutable holder that IconPackHelper.load creates once a pack's appfilter.xml opens.
 */
package com.calroro.computerlauncher2.model;

/**
 * Parameters read from the applied icon pack; icon_size_factor is its "scale" (0 when unset).
 */
public class LauncherParam {
    public float icon_size_factor;
}
