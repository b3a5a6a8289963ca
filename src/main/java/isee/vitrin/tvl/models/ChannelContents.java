/*
 * Publishes a channel and its movies as preview programs on the TV home screen. A caller fills
 * ChannelContents through its setters, then runs CreateChannelInMainScreen with it. The task
 * inserts the channel row and uses the id that insert returns as the parent of one program row per
 * video. It writes each program's new row id back into its VideoContent, then asks the system to
 * show the channel. The task's result is the channel's row id, or null if any step threw.
 */
package isee.vitrin.tvl.models;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.List;

/**
 * A channel of movies for the TV home screen: its name, its id here, and its videos.
 */
public class ChannelContents {
    /**
     * Stored in the channel row as its internal provider id, in decimal string form.
     */
    private long channelPublishedId;
    private String mName;
    private List<VideoContent> mVideos;

    public void setChannelPublishedId(long channelPublishedId) {
        this.channelPublishedId = channelPublishedId;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmVideos(List<VideoContent> mVideos) {
        this.mVideos = mVideos;
    }

    /**
     * Publishes the channel and one preview program per video through the platform's TvContract;
     * each program opens the player on its movie by a playvideo link.
     */
    public static class CreateChannelInMainScreen extends AsyncTask<ChannelContents, Object, Long> {
        /**
         * The application context, so the task keeps no reference to the activity that created it.
         */
        private final Context context;

        public CreateChannelInMainScreen(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected Long doInBackground(ChannelContents... channels) {
            // Any exception, from a failed insert to a null list of videos, ends the task with
            // null instead of a channel id.
            try {
                // Only the first argument is published; any further channels passed to execute are
                // ignored.
                ChannelContents channel = channels[0];
                ContentValues values = new ContentValues();
                values.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
                values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, channel.mName);
                values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, String.valueOf(channel.channelPublishedId));
                values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, "vitrin://app/playvideo");
                Uri channelUri = context.getContentResolver().insert(TvContract.Channels.CONTENT_URI, values);
                // parseId reads the trailing number of the returned row Uri, so a Uri ending in
                // /42 gives 42; every program below points at that id.
                long channelId = ContentUris.parseId(channelUri);
                for (VideoContent video : channel.mVideos) {
                    ContentValues program = new ContentValues();
                    program.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
                    program.put(TvContract.PreviewPrograms.COLUMN_TYPE, TvContract.PreviewPrograms.TYPE_MOVIE);
                    program.put(TvContract.PreviewPrograms.COLUMN_TITLE, video.getTitle());
                    program.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, video.getDescription());
                    program.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, video.getCardImageUrl());
                    program.put(TvContract.PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI, video.getPreviewVideoUrl());
                    program.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, "vitrin://app/playvideo/" + video.getVideoId());
                    Uri programUri = context.getContentResolver().insert(TvContract.PreviewPrograms.CONTENT_URI, program);
                    // Keeps the program's row id on the same VideoContent object the caller passed
                    // in.
                    video.setProgramId(ContentUris.parseId(programUri));
                }
                // Requested only after every program row is inserted, so the channel is offered
                // with its content in place.
                TvContract.requestChannelBrowsable(context, channelId);
                return channelId;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
