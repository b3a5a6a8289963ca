/*
 * Stand-in for ExoPlayer 2 (no registry reachable here serves it): only what this app calls.
 * A media player is a renderer; this one decodes nothing. It keeps its media source, its
 * play/pause state and its listeners, and its position advances while it plays.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** The player's view: a black frame, since nothing is decoded to show in it. */
public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private boolean useController = true;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Only stored; ExoPlayer's view shows or hides its controls.
     */
    public void setUseController(boolean useController) {
        this.useController = useController;
    }
}
