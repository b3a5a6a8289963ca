/*
 * Stand-in for ExoPlayer 2 (no registry reachable here serves it): only what this app calls.
 * A media player is a renderer; this one decodes nothing. It keeps its media source, its
 * play/pause state and its listeners, and its position advances while it plays.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {
    }

    /** "name/version (Linux;Android release) ExoPlayerLib-stand-in". */
    public static String getUserAgent(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "?";
        }
        // Ends in a fixed tag, not ExoPlayer's library version.
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib-stand-in";
    }
}
