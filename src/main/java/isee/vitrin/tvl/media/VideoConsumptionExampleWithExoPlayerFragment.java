/*
 * Plays one video in a leanback VideoFragment through an ExoPlayerAdapter wrapped in
 * VideoMediaPlayerGlue, and keeps the viewer's like, dislike and watch time in step with a server.
 * onCreate reads intent extras to choose a manual item link, a movie (full or trailer) or a series
 * episode. It then starts background tasks for cover art and for the current like and dislike
 * status. For an episode it first resolves the id used in server calls with a POST. currentMovieId
 * and the two *_lastStatuse flags are shared by all tasks, and onStop posts the watched minutes
 * and any like/dislike change, with the dislike request chained after the like request.
 */
package isee.vitrin.tvl.media;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.leanback.app.VideoFragment;
import androidx.leanback.app.VideoFragmentGlueHost;
import androidx.leanback.media.PlaybackGlue;
import androidx.leanback.widget.PlaybackControlsRow;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import isee.vitrin.tvl.data.model.ItemModel;
import isee.vitrin.tvl.models.Episode;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.models.User;
import isee.vitrin.tvl.utils.MediaMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import okhttp3.MultipartBody;
import okhttp3.Response;

import org.json.JSONObject;

public class VideoConsumptionExampleWithExoPlayerFragment extends VideoFragment {
    public static final String TAG = "VideoConsumptionExampleWithExoPlayerFragment";
    public static final String ACTION_PinP = "Enter Picture In Picture Mode";
    public static final String LIKE_TYPE = "like";
    public static final String DISLIKE_TYPE = "dislike";

    public Movie currentMovie;
    /**
     * Taken from the "SelectedMovieDuration" extra and forced to 0 before it seeds the seek
     * provider, so the provider never gets null.
     */
    public Integer currentMovie_duration;
    /**
     * For a movie this is the movie's own id. For an episode it is the "id" returned by the series
     * lookup. While it is null, the like, dislike and watch-log calls all do nothing.
     */
    private Integer currentMovieId;
    public Boolean currentvideoTrailer;
    public Episode currentEpisode;
    public User currentUser;
    private ItemModel currentItemModel;
    /**
     * Re-read in onCreate with a default address and again in setLikeStatus with an empty default.
     * The set tasks build their URLs from this field.
     */
    public String ServerUrl="";

    /**
     * Assigned only in setLikeStatus and read by setdisLikeStatus, so a dislike can be posted only
     * after setLikeStatus has run in the same stop.
     */
    boolean loginState=false;

    private VideoMediaPlayerGlue<ExoPlayerAdapter> mMediaPlayerGlue;
    final VideoFragmentGlueHost mHost = new VideoFragmentGlueHost(this);

    /**
     * Last like value known to match the server. It is set by getLikeTask and by a successful
     * setLikeTask, and compared in setLikeStatus so an unchanged value is not posted again.
     */
    private boolean like_lastStatuse=false;
    private boolean dislike_lastStatuse=false;



    /**
     * Ignores focus changes; it is held in a field so the same instance can be passed to
     * abandonAudioFocus in onDestroy.
     */
    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {}
            };


    /**
     * Plays at once if the glue is already prepared. Otherwise it waits for the first prepared
     * state.
     */
    static void playWhenReady(PlaybackGlue glue) {
        if (glue.isPrepared()) {
            glue.play();
        } else {
            glue.addPlayerCallback(
                    new PlaybackGlue.PlayerCallback() {
                        @Override
                        public void onPreparedStateChanged(PlaybackGlue glue) {
                            if (glue.isPrepared()) {
                                // The callback removes itself before playing, so a later
                                // re-preparation does not start playback again.
                                glue.removePlayerCallback(this);
                                glue.play();
                            }
                        }
                    });
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExoPlayerAdapter mPlayerAdapter = new ExoPlayerAdapter(getActivity().getApplicationContext());
        mPlayerAdapter.setAudioStreamType(AudioManager.USE_DEFAULT_STREAM_TYPE);


        // A "manual" ItemModel extra marks a direct-link item. Only that case passes false as the
        // glue's third argument, and it also supplies the data source below.
        currentItemModel = (ItemModel) getActivity().getIntent().getSerializableExtra("manual");
        if(currentItemModel == null){
            mMediaPlayerGlue = new VideoMediaPlayerGlue<>(getActivity(), mPlayerAdapter,true);
        }else{
             mMediaPlayerGlue = new VideoMediaPlayerGlue<>(getActivity(), mPlayerAdapter,false);
        }
        mMediaPlayerGlue.setHost(mHost);


        AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // A refused focus request is only logged; playback setup continues either way.
        int result =
                audioManager.requestAudioFocus(
                        mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "video player cannot obtain audio focus!");
        }

        mMediaPlayerGlue.setMode(PlaybackControlsRow.RepeatAction.NONE);

        MediaMetaData mediaMetaData=getActivity().getIntent().getParcelableExtra(VideoExampleWithExoPlayerActivity.class.getSimpleName());

        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
         ServerUrl=pref.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");



        currentEpisode=null;
        currentMovie_duration=0;


        currentvideoTrailer = getActivity().getIntent().getBooleanExtra("SelectedTrailer", false);
        currentMovie= (Movie) getActivity().getIntent().getSerializableExtra("SelectedMovie");
        currentMovie_duration= (Integer) getActivity().getIntent().getSerializableExtra("SelectedMovieDuration");
        currentEpisode= (Episode) getActivity().getIntent().getSerializableExtra("SelectedEpisode");
        currentUser=(User)getActivity().getIntent().getSerializableExtra("CurrentUser");
        currentMovieId=null;




        mMediaPlayerGlue.setLike(false);
        mMediaPlayerGlue.setDislike(false);

        // If a movie extra is also present, its data source is set later in this method and
        // replaces this one.
        if (currentItemModel != null){
            mMediaPlayerGlue.getPlayerAdapter().setDataSource(
                    Uri.parse(currentItemModel.getLink()));
        }

        if(currentMovie!=null) { // فیلم یا ترایلر
            mMediaPlayerGlue.setTitle(currentMovie.getPersian_name());
            mMediaPlayerGlue.setSubtitle(currentMovie.getEnglish_name());
            // A trailer plays the trailer link; otherwise the 720 link is used.
            if(currentvideoTrailer)
                mMediaPlayerGlue.getPlayerAdapter().setDataSource(
                        Uri.parse(currentMovie.getTrailer()));
            else {
                mMediaPlayerGlue.getPlayerAdapter().setDataSource(
                        Uri.parse(currentMovie.getLink_720()));
            }
            currentMovieId=currentMovie.getId();
            getDrawableFromUrl(currentMovie.getPack());

            // Status is fetched only when both a user and an id are known; otherwise both buttons
            // are reset to unselected.
            if(currentUser!=null && currentMovieId!=null){
                try {
                    getLikeStatus();
                    getdisLikeStatus();
                }  catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                mMediaPlayerGlue.setLike(false);
                mMediaPlayerGlue.setDislike(false);
            }

        }
        else{ // سریال
            // With neither a movie nor an episode, only a manual link, if any, is playing, and no
            // title or art is set.
            if(currentEpisode!=null) {
                mMediaPlayerGlue.setTitle("فصل " + currentEpisode.getSeasonNumber());
                mMediaPlayerGlue.setSubtitle(currentEpisode.getTitle());
                mMediaPlayerGlue.getPlayerAdapter().setDataSource(
                        Uri.parse(currentEpisode.getLink_720()));
                getDrawableFromUrl(currentEpisode.getPack());

                // The id comes back asynchronously, so for episodes the like/dislike status is
                // fetched from this task's onPostExecute instead of here.
                new getEpisodeMovieIdTask().execute(currentEpisode.getId());

            }
        }

        if(currentMovie_duration==null)
            currentMovie_duration=0;
        // A 0 duration is passed when the extra was missing.
        PlaybackSeekDiskDataProvider.setDemoSeekProvider(mMediaPlayerGlue, currentMovie_duration);


        // This callback only logs play-state changes and defers to the default behaviour.
        mMediaPlayerGlue.addPlayerCallback( new PlaybackGlue.PlayerCallback() {
            @Override
            public void onPlayStateChanged(PlaybackGlue glue) {
                Log.d(TAG,"index");
                super.onPlayStateChanged(glue);

            }

        });

        VideoConsumptionExampleWithExoPlayerFragment.playWhenReady(mMediaPlayerGlue);

        setBackgroundType(BG_LIGHT);



    }



    /**
     * POSTs a form-encoded episode_id to series/getSerieByEpisodeID and returns the integer "id"
     * from the JSON reply. Any failure yields null.
     */
    public class getEpisodeMovieIdTask extends AsyncTask<Integer, Object, Integer>{

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // Cleared first so a failed lookup leaves no stale id, and the else branch then shows
            // both buttons unselected.
            currentMovieId=null;
            if( integer!=null)
                currentMovieId=integer;
            if(currentUser!=null && currentMovieId!=null){
                try {
                    getLikeStatus();
                    getdisLikeStatus();
                }  catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                mMediaPlayerGlue.setLike(false);
                mMediaPlayerGlue.setDislike(false);
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            Integer result =null;
            try {
                SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
                // The stored server address from the preferences, with a default when none has
                // been saved.
                String serverUrl = pref.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");



                String url = serverUrl+"series/getSerieByEpisodeID";
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                RequestBody body = RequestBody.create(mediaType, "episode_id="+integers[0]);
                Request request = new Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();
                com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
                com.squareup.okhttp.Response response =client.newCall(request).execute();
                String responseString = response.body().string();
                JSONObject obj = new JSONObject(responseString);

                // A missing "id" key, a non-JSON body or a network error all end in the catch
                // blocks and return null.
                result=obj.getInt("id");

            }   catch(IOException e){
                result =null;
            }catch (Exception e){
                result =null;

            }
            return result;
        }
    }

    private void getLikeStatus() throws ExecutionException, InterruptedException {
        // Nothing is fetched when the "login" flag is false; the buttons keep the false values set
        // in onCreate.
        if( getActivity().getSharedPreferences("UserLoginState", MODE_PRIVATE).getBoolean("login",false)){
            new getLikeTask().execute();
        }
    }
    /**
     * POSTs the user's phone and currentMovieId as multipart form data to like/get and returns the
     * boolean "status". Any exception gives false.
     */
    private class getLikeTask extends AsyncTask<String, Object, Boolean>{

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Stored as the baseline that setLikeStatus compares against when the fragment stops.
            like_lastStatuse=aBoolean;
            mMediaPlayerGlue.setLike(aBoolean);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result =false;
            try {
                SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
                String serverUrl = pref.getString("serverCenterKey",  "http://203.0.113.10:8000/TSCO/");

                String url = serverUrl+"like/get";
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient().newBuilder()
                        .build();
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("phone",currentUser.getPhone())
                        .addFormDataPart("movie_id",String.valueOf(currentMovieId) )
                        .build();
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .build();
                Response response = client.newCall(request).execute();
                String responseString = response.body().string();

                org.json.JSONObject obj = new org.json.JSONObject(responseString);

                result =  obj.getBoolean("status");
            }   catch(IOException e){
                result =false;
            }catch (Exception e){
                result =false;
            }
            return result;
        }
    }

    private void getdisLikeStatus() throws ExecutionException, InterruptedException {
        if( getActivity().getSharedPreferences("UserLoginState", MODE_PRIVATE).getBoolean("login",false)){
            new getDisLikeTask().execute();
        }
    }
    /**
     * Same request as getLikeTask but to dislike/get; its result becomes the dislike baseline and
     * button state.
     */
    private class getDisLikeTask extends AsyncTask<String, Object, Boolean>{

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dislike_lastStatuse=aBoolean;
            mMediaPlayerGlue.setDislike(aBoolean);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result =false;
            try {
                SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
                String serverUrl = pref.getString("serverCenterKey",  "http://203.0.113.10:8000/TSCO/");

                String url = serverUrl+"dislike/get";
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient().newBuilder()
                        .build();
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("phone",currentUser.getPhone())
                        .addFormDataPart("movie_id",String.valueOf(currentMovieId) )
                        .build();
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .build();
                Response response = client.newCall(request).execute();
                String responseString = response.body().string();

                org.json.JSONObject obj = new org.json.JSONObject(responseString);

                result =  obj.getBoolean("status");
            }   catch(IOException e){
                result =false;
            }catch (Exception e){
                result =false;
            }
            return result;
        }
    }

    /**
     * Re-reads the login flag and server address, using an empty default so an unset address
     * blocks all posting. If the like value differs from the baseline, it posts it and lets
     * setLikeTask chain the dislike post. If it is unchanged, it goes straight to the dislike
     * check. For example, a baseline of false with the button now on posts "1".
     */
    private void setLikeStatus(boolean status) throws ExecutionException, InterruptedException {
        loginState=getActivity().getSharedPreferences("UserLoginState", MODE_PRIVATE).getBoolean("login",false);
        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
        ServerUrl = pref.getString("serverCenterKey",  "");

            if( loginState==true && !TextUtils.isEmpty(ServerUrl) && currentMovieId!=null){
                try {
                    // Posted as "1" or "0".
                    if(status!=like_lastStatuse){
                        String like=(status?"1":"0");
                        new setLikeTask().execute(like);
                    } else
                        setdisLikeStatus(mMediaPlayerGlue.isDislike());
                }  catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        }

    }
    private class setLikeTask extends AsyncTask<String, Object, Boolean>{

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The baseline moves to the glue's current like state only when the server reports
            // success. After a failure the next stop posts it again.
            if(aBoolean)
                like_lastStatuse= mMediaPlayerGlue.isLike();
            try {
                // The dislike check runs whatever the like result was, so the two posts never
                // overlap.
                setdisLikeStatus(mMediaPlayerGlue.isDislike());
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String status=params[0];
            Boolean result =false;
            try {
                String url = ServerUrl+"like/set";
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient().newBuilder()
                        .build();
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("phone",currentUser.getPhone())
                        .addFormDataPart("movie_id",String.valueOf(currentMovieId) )
                        .addFormDataPart("status",status)
                        .build();
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .build();
                Response response = client.newCall(request).execute();
                String responseString = response.body().string();

                org.json.JSONObject obj = new org.json.JSONObject(responseString);

                result =  obj.getBoolean("status");
            }   catch(IOException e){
                result =false;
            }catch (Exception e){
                result =false;
            }
            return result;
        }
    }



    /**
     * Depends on loginState and ServerUrl having just been refreshed by setLikeStatus. A dislike
     * is posted only when it differs from the dislike baseline.
     */
    private void setdisLikeStatus(boolean status) throws ExecutionException, InterruptedException {

        if(loginState==true && !TextUtils.isEmpty(ServerUrl) && currentMovieId!=null){
            if(status!=dislike_lastStatuse){
                String dislike=(status?"1":"0");
                new setDisLikeTask().execute(dislike);
            }
        }

    }
    private class setDisLikeTask extends AsyncTask<String, Object, Boolean>{

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Same success rule as for likes: the baseline changes only on a true server status.
            if(aBoolean)
                dislike_lastStatuse= mMediaPlayerGlue.isDislike();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String status=params[0];
            Boolean result =false;
            try {

                String url = ServerUrl+"dislike/set";
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient().newBuilder()
                        .build();
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("phone",currentUser.getPhone())
                        .addFormDataPart("movie_id",String.valueOf(currentMovieId) )
                        .addFormDataPart("status",status)
                        .build();
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(url)
                        .method("POST", body)
                        .build();
                Response response = client.newCall(request).execute();
                String responseString = response.body().string();

                org.json.JSONObject obj = new org.json.JSONObject(responseString);

                result =  obj.getBoolean("status");
            }   catch(IOException e){
                result =false;
            }catch (Exception e){
                result =false;
            }
            return result;
        }
    }


    /**
     * Sends movie id, user id and minutes watched, and skips silently when the id or user is
     * unknown.
     */
    public void setMovieLog(Integer minute){
        try {
            if(currentMovieId==null || currentUser==null) return;
            new MovieLogTask().execute(currentMovieId,currentUser.getId(),minute);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public class MovieLogTask extends  AsyncTask <Integer, Object, Boolean>{
        @Override
        protected Boolean doInBackground(Integer... integers) {
            try {
                SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
                String serverUrl = pref.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");

                String url = serverUrl+"logger/movieUser/";
                OkHttpClient client = new OkHttpClient();

                // Builds the URL by appending vid, uid and duration straight after the logger path
                // and sends a GET request.
                Request request = new Request.Builder().url(url+"vid="+integers[0]+"&uid="+integers[1]+"&duration="+integers[2]).build();

                String result=client.newCall(request).execute().body().string();

                // The reply body is read but not checked; any call that completes counts as
                // success.
                return true;
            }
            catch(Exception e){
                return false;
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    @Override
    public void onStop() { 
        super.onStop();
        try {
            // Converts the position from milliseconds to minutes. For example, 95000 ms gives
            // about 1.58, which is floored to 1. Under 60000 ms no log is sent.
            double minute = mMediaPlayerGlue.getPlayerAdapter().getCurrentPosition() / 1000.0f / 60.0f;
            if (minute >= 1.0) {
                setMovieLog((int) Math.floor(minute));
            }
            // Like/dislike changes are synced on every stop, after the watch log has been queued.
            setLikeStatus(mMediaPlayerGlue.isLike());
        }catch (Exception e){
            e.printStackTrace();
            // Shown only when logging or the like sync throws before its task is queued; failures
            // inside the tasks are swallowed there.
            Toast.makeText(getActivity().getApplicationContext(),
                    "\u062b\u0628\u062a \u0646\u0638\u0631 \u0645\u0648\u0641\u0642\u06cc\u062a \u0622\u0645\u06cc\u0632\u0646\u0628\u0648\u062f ",
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts a background download of the cover image; the result becomes the glue's art.
     */
    private void getDrawableFromUrl(String imageUrl){
        try{

            new getDrawablefromUrlTask().execute(imageUrl);
        }
        catch (Exception e){
            System.out.println(e);
        }

    }

    private class getDrawablefromUrlTask extends AsyncTask<String, Object, Drawable> {


        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);

            // A null result leaves the art unchanged.
            if(drawable!=null)
                mMediaPlayerGlue.setArt(drawable);

        }

        @Override
        protected Drawable doInBackground(String... strings) {
            Drawable  drawable=null;
            // The stream is closed by try-with-resources whether decoding succeeds or fails.
            try (InputStream in = new URL(strings[0]).openConnection().getInputStream()) {
                Bitmap bmp = BitmapFactory.decodeStream(in);
                drawable = new BitmapDrawable(getResources(), bmp);
            }
            catch (NetworkOnMainThreadException e){
                System.out.println(e);
                drawable=null;
            }
            catch (Exception e){
                System.out.println(e);
                drawable=null;
            }
            return drawable;
        }
    }

}
