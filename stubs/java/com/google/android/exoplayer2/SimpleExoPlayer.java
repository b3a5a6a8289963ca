/*
 * Stand-in for ExoPlayer 2 (no registry reachable here serves it): only what this app calls.
 * A media player is a renderer; this one decodes nothing. It keeps its media source, its
 * play/pause state and its listeners, and its position advances while it plays.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private SurfaceHolder surfaceHolder;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /** Position when play last started or the player was last paused or sought. */
    private long basePositionMs;
    /** Clock time when play last started; meaningful only while playing. */
    private long playingSinceMs;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Takes the source; the player is ready on the next turn of its looper, as after loading. */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        basePositionMs = 0;
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (this.mediaSource == mediaSource && playbackState == STATE_BUFFERING) {
                playingSinceMs = SystemClock.elapsedRealtime();
                setState(STATE_READY);
            }
        });
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        basePositionMs = getCurrentPosition();
        playingSinceMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyListeners();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    /**
     * The position grows without limit and STATE_ENDED is never reached, unlike the library at the
     * end of the media.
     */
    public long getCurrentPosition() {
        if (isPlaying())
            return basePositionMs + SystemClock.elapsedRealtime() - playingSinceMs;
        return basePositionMs;
    }

    /** Nothing is decoded, so the length of the media is not known. */
    public long getDuration() {
        return C.TIME_UNSET;
    }

    public void seekTo(long positionMs) {
        basePositionMs = Math.max(0, positionMs);
        playingSinceMs = SystemClock.elapsedRealtime();
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public void stop() {
        basePositionMs = getCurrentPosition();
        mediaSource = null;
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
        surfaceHolder = null;
    }

    private void setState(int state) {
        if (state == STATE_READY || playbackState == STATE_READY)
            basePositionMs = getCurrentPosition();
        playbackState = state;
        notifyListeners();
    }

    private void notifyListeners() {
        for (EventListener listener : new ArrayList<>(listeners))
            listener.onPlayerStateChanged(playWhenReady, playbackState);
    }
}
