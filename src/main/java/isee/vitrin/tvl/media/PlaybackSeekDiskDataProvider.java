package isee.vitrin.tvl.media;

import androidx.leanback.media.PlaybackGlue;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.PlaybackSeekDataProvider;

/**
 * Seek positions every ten seconds across the media, for the seek bar, and the resume position
 * from the user's watch history, which the movie screen passes in minutes.
 */
public class PlaybackSeekDiskDataProvider extends PlaybackSeekDataProvider {
    private static final long INTERVAL_MS = 10000;

    private final long[] mSeekPositions;

    PlaybackSeekDiskDataProvider(long duration, long interval) {
        // One position every interval, from 0 through the last whole interval. For example,
        // duration 95000 and interval 10000 give 10 positions: 0, 10000, …, 90000.
        mSeekPositions = new long[(int) (duration / interval) + 1];
        for (int i = 0; i < mSeekPositions.length; i++)
            mSeekPositions[i] = i * interval;
    }

    @Override
    public long[] getSeekPositions() {
        return mSeekPositions;
    }

    /**
     * Once the glue is prepared, moves playback to the resume position (in minutes) and gives the
     * glue seek positions when the media's length is known.
     */
    public static void setDemoSeekProvider(final PlaybackTransportControlGlue glue, final int resumeMinutes) {
        // Seeking needs a prepared glue. Otherwise the work waits for the first prepared event,
        // and the callback removes itself so it runs once.
        if (glue.isPrepared()) {
            apply(glue, resumeMinutes);
        } else {
            glue.addPlayerCallback(new PlaybackGlue.PlayerCallback() {
                @Override
                public void onPreparedStateChanged(PlaybackGlue playbackGlue) {
                    if (playbackGlue.isPrepared()) {
                        playbackGlue.removePlayerCallback(this);
                        apply(glue, resumeMinutes);
                    }
                }
            });
        }
    }

    private static void apply(PlaybackTransportControlGlue glue, int resumeMinutes) {
        // Minutes are converted to milliseconds: 3 gives 180000. Zero or negative means start from
        // the beginning.
        if (resumeMinutes > 0)
            glue.seekTo(resumeMinutes * 60000L);
        // Without a known length there are no seek positions to compute, so no provider is set.
        if (glue.getDuration() > 0)
            glue.setSeekProvider(new PlaybackSeekDiskDataProvider(glue.getDuration(), INTERVAL_MS));
    }
}
