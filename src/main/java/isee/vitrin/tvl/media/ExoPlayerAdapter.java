/*
 * Connects leanback's playback glue to an ExoPlayer instance. The glue calls play, pause, seekTo
 * and the getters, which do nothing or return -1 until the player first reaches STATE_READY after
 * setDataSource. Player state changes come back through onPlayerStateChanged, which reports
 * prepared, completed and play-state events to the glue's callback. While progress updating is
 * enabled, a Handler reports the position every half second. The surface callback hands the host's
 * SurfaceHolder to the player, and detaching stops the reports and releases the player.
 */
package isee.vitrin.tvl.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.media.SurfaceHolderGlueHost;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Leanback's PlayerAdapter over ExoPlayer: the glue's play, pause and seek go to the player, and
 * the player's state and position go back to the glue.
 */
public class ExoPlayerAdapter extends PlayerAdapter implements Player.EventListener {
    /**
     * This is the delay between position reports to the glue while progress updating is on.
     */
    private static final int POSITION_UPDATE_MS = 500;

    private final Context mContext;
    private final SimpleExoPlayer mPlayer;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, so position reports
     * run on that thread.
     */
    private final Handler mHandler = new Handler();
    private Uri mMediaSourceUri;
    private int mAudioStreamType;
    /**
     * mInitialized is false from setDataSource until the first STATE_READY. It gates play, seek
     * and the position and duration getters.
     */
    private boolean mInitialized;

    private final Runnable mPositionUpdater = new Runnable() {
        @Override
        public void run() {
            // The updater reports the position and then reposts itself, looping until
            // removeCallbacks stops it.
            getCallback().onCurrentPositionChanged(ExoPlayerAdapter.this);
            mHandler.postDelayed(this, POSITION_UPDATE_MS);
        }
    };

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The player draws video only while the host's surface exists. The holder is cleared
            // on destroy so the player stops drawing to a dead surface.
            mPlayer.setVideoSurfaceHolder(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mPlayer.setVideoSurfaceHolder(null);
        }
    };

    public ExoPlayerAdapter(Context context) {
        mContext = context;
        mPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(), new DefaultLoadControl());
        mPlayer.addListener(this);
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        // Only a SurfaceHolderGlueHost gets the surface callback; any other host leaves the player
        // with no video surface.
        if (host instanceof SurfaceHolderGlueHost)
            ((SurfaceHolderGlueHost) host).setSurfaceHolderCallback(mSurfaceCallback);
    }

    @Override
    public void onDetachedFromHost() {
        // The updater is stopped before the release, so no position report reaches a released
        // player. This adapter cannot play again after detaching.
        mHandler.removeCallbacks(mPositionUpdater);
        mPlayer.release();
    }

    public void setAudioStreamType(int audioStreamType) {
        mAudioStreamType = audioStreamType;
    }

    /** Prepares the player on the given media; false when it is the media already set. */
    public boolean setDataSource(Uri uri) {
        // The check is a null-safe equality test. Passing the same URI twice returns false the
        // second time and does not prepare the player again.
        if (uri == null ? mMediaSourceUri == null : uri.equals(mMediaSourceUri))
            return false;
        mMediaSourceUri = uri;
        // The flag is reset so the glue sees "not prepared" until the new media reaches READY.
        mInitialized = false;
        String userAgent = Util.getUserAgent(mContext, "Vitrin");
        // The two null arguments leave the media source without an event handler or listener.
        mPlayer.prepare(new ExtractorMediaSource(uri, new DefaultDataSourceFactory(mContext, userAgent),
                new DefaultExtractorsFactory(), null, null));
        // Playing now reads false, because mInitialized was just cleared, and the glue is told so.
        getCallback().onPlayStateChanged(this);
        return true;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only the first READY after a new source reports "prepared". Later READY states, for
        // example after buffering, only report a play-state change.
        if (playbackState == Player.STATE_READY && !mInitialized) {
            mInitialized = true;
            getCallback().onPreparedStateChanged(this);
        } else if (playbackState == Player.STATE_ENDED) {
            getCallback().onPlayCompleted(this);
        }
        // Every player state change reaches the glue as a play-state update, including the
        // prepared and completed ones.
        getCallback().onPlayStateChanged(this);
    }

    @Override
    public boolean isPrepared() {
        return mInitialized;
    }

    @Override
    public void play() {
        // Before preparation, and when play is already requested, this call does nothing.
        if (!mInitialized || isPlaying())
            return;
        mPlayer.setPlayWhenReady(true);
        // An immediate position report refreshes the controls without waiting for the 500 ms
        // updater.
        getCallback().onCurrentPositionChanged(this);
    }

    @Override
    public void pause() {
        if (isPlaying())
            mPlayer.setPlayWhenReady(false);
    }

    @Override
    public boolean isPlaying() {
        // Playing means play is requested after preparation, so a buffering player with
        // playWhenReady set still counts as playing.
        return mInitialized && mPlayer.getPlayWhenReady();
    }

    @Override
    public void seekTo(long positionInMs) {
        if (mInitialized)
            mPlayer.seekTo(positionInMs);
    }

    @Override
    public long getDuration() {
        long duration = mPlayer.getDuration();
        // An unknown length (C.TIME_UNSET), or any length before preparation, is reported as -1.
        return mInitialized && duration != C.TIME_UNSET ? duration : -1;
    }

    @Override
    public long getCurrentPosition() {
        return mInitialized ? mPlayer.getCurrentPosition() : -1;
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        // The updater is always removed first, so enabling twice does not start two loops.
        mHandler.removeCallbacks(mPositionUpdater);
        if (enabled)
            mHandler.postDelayed(mPositionUpdater, POSITION_UPDATE_MS);
    }
}
