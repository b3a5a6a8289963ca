/*
 * Stand-in for ExoPlayer 2 (no registry reachable here serves it): only what this app calls.
 * A media player is a renderer; this one decodes nothing. It keeps its media source, its
 * play/pause state and its listeners, and its position advances while it plays.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    /**
     * Keeps only the uri; ExoPlayer loads media through these factories.
     */
    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                Object eventListener) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
