/*
 * Builds seek-bar thumbnails for a leanback player from a video URL. The constructor opens the
 * video once with MediaMetadataRetriever to read its duration and splits it into evenly spaced
 * positions. getThumbnail then decodes the frame nearest one of those positions on the thread-pool
 * executor and hands the Bitmap back to the callback on the main thread. Every retriever is
 * released in a finally block, whether or not reading succeeded.
 */
package isee.vitrin.tvl.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import androidx.leanback.widget.PlaybackSeekDataProvider;

import java.util.HashMap;

import lombok.SneakyThrows;

public class PlaybackSeekMetadataDataProvider extends PlaybackSeekDataProvider {

    private long[] mSeekPositions;
    private String mVideoUrl;

    @SneakyThrows
    public PlaybackSeekMetadataDataProvider(String videoUrl,long interval) {
        super();

        mVideoUrl=videoUrl;
        // Stays 0 only if the block below throws; @SneakyThrows lets that checked failure leave
        // the constructor.
        int frameCount = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoUrl,
                    new HashMap<String, String>());

            // one seek position per interval across the whole duration
            frameCount =(int)(Long.parseLong(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION)) / interval);
        } finally {
            retriever.release();
        }

        // The extra slot keeps position 0 as well as the last whole interval. For example,
        // duration 10500 ms and interval 1000 give 10 by integer division, then 11 positions from
        // 0 to 10000.
        ++frameCount;

        mSeekPositions = new long[frameCount];

        for (int i=0;i<frameCount;i++){
            // interval is a long, so the product is computed in long arithmetic.
            mSeekPositions[i]=i*interval;
        }
    }

    @Override
    public long[] getSeekPositions() {
        return mSeekPositions;
    }

    @Override
    public void getThumbnail(int index, PlaybackSeekDataProvider.ResultCallback callback) {

        // Each request gets its own task and retriever, so several thumbnails load in parallel and
        // may finish in any order. The index passed back tells the caller which one arrived.
        new LoadBitmapAsyncTask(index,  callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    class LoadBitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        final ResultCallback mResultCallback;
        final int mIndex;

        public LoadBitmapAsyncTask(int index,  ResultCallback resultCallback) {
            mIndex=index;
            mResultCallback = resultCallback;
        }

        @SneakyThrows
        @Override
        protected Bitmap doInBackground(Void... params) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(mVideoUrl,
                        new HashMap<String, String>());
                // The index must lie within the seek-position array; anything else throws on the
                // background thread.
                long position=getSeekPositions()[mIndex];
                Log.d("SeekProvider", "position: " + position);
                // the positions are in milliseconds, the retriever takes microseconds
                Bitmap bitmap = mmr.getFrameAtTime(position * 1000,
                        MediaMetadataRetriever.OPTION_CLOSEST);

                return bitmap;
            } finally {
                mmr.release();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread; the bitmap can be null if the retriever found no frame.
            mResultCallback.onThumbnailLoaded(bitmap, mIndex);
        }
    }
}
