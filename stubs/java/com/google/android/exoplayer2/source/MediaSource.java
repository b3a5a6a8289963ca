/*
 * Stand-in for ExoPlayer 2 (no registry reachable here serves it): only what this app calls.
 * A media player is a renderer; this one decodes nothing. It keeps its media source, its
 * play/pause state and its listeners, and its position advances while it plays.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /**
     * ExoPlayer's MediaSource declares no getUri.
     */
    Uri getUri();
}
