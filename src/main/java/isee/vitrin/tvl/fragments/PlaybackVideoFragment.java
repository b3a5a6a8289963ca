/*
 * Plays a movie or an episode handed over through the hosting activity's intent, using Leanback
 * transport-control glue over a MediaPlayerAdapter. onCreate chooses what to play and wires the
 * glue to this fragment's host, and onPause pauses playback whenever a glue was created.
 */
package isee.vitrin.tvl.fragments;

import android.net.Uri;
import android.os.Bundle;

import androidx.leanback.app.VideoSupportFragment;
import androidx.leanback.app.VideoSupportFragmentGlueHost;
import androidx.leanback.media.MediaPlayerAdapter;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.PlaybackControlsRow;

import isee.vitrin.tvl.models.Episode;
import isee.vitrin.tvl.models.Movie;

public class PlaybackVideoFragment extends VideoSupportFragment {

    private PlaybackTransportControlGlue<MediaPlayerAdapter> mTransportControlGlue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoSupportFragmentGlueHost glueHost =
                new VideoSupportFragmentGlueHost(this);

        MediaPlayerAdapter playerAdapter = new MediaPlayerAdapter(getContext());
        playerAdapter.setRepeatAction(PlaybackControlsRow.RepeatAction.INDEX_NONE);
        // Extras read: "SelectedTrailer" (false when absent), "SelectedMovie" and
        // "SelectedEpisode"; a movie takes precedence when both are present.
        Boolean isTrailer = getActivity().getIntent().getBooleanExtra("SelectedTrailer", false);
        Movie movie = (Movie) getActivity().getIntent().getSerializableExtra("SelectedMovie");
        Episode episode = (Episode) getActivity().getIntent().getSerializableExtra("SelectedEpisode");
        if (movie != null) {
            mTransportControlGlue = new PlaybackTransportControlGlue<>(getContext(), playerAdapter);
            mTransportControlGlue.setHost(glueHost);
            mTransportControlGlue.setTitle(movie.getPersian_name());
            mTransportControlGlue.setSubtitle(movie.getInfo());
            // Requested before the data source is set, so playback starts as soon as the adapter
            // has prepared the URI.
            mTransportControlGlue.playWhenPrepared();
            // A movie plays its trailer URL when the flag is set, otherwise its 720 link; episodes
            // always use their 720 link.
            if(isTrailer)
                playerAdapter.setDataSource(Uri.parse(movie.getTrailer()));
            else
                playerAdapter.setDataSource(Uri.parse(movie.getLink_720()));
        } else if (episode != null) {
            mTransportControlGlue = new PlaybackTransportControlGlue<>(getContext(), playerAdapter);
            mTransportControlGlue.setHost(glueHost);
            mTransportControlGlue.setTitle(episode.getTitle());
            mTransportControlGlue.setSubtitle(episode.getInfo());
            mTransportControlGlue.playWhenPrepared();
            playerAdapter.setDataSource(Uri.parse(episode.getLink_720()));
        } else {
            // nothing to play: the player is let go at once
            playerAdapter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The glue is null when the intent held neither a movie nor an episode.
        if (mTransportControlGlue != null) {
            mTransportControlGlue.pause();
        }
    }

}
