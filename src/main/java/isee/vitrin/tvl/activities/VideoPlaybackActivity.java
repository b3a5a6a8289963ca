/*
 * Handles a deep-link URI of the form …/playvideo/<id>, fetches the matching movie from the
 * configured server and opens the ExoPlayer activity for it. The ID is taken from the intent's
 * data in onCreate, loadMovie builds the lookup URL and PrepareMovieTask does the fetch. If the
 * URI does not match, or the lookup fails or returns nothing, no player is started.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.media.VideoExampleWithExoPlayerActivity;
import isee.vitrin.tvl.models.Movie;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlaybackActivity extends Activity {

    private static final String PLAY_VIDEO_ACTION_PATH = "playvideo";

    /**
     * Accepts exactly two path segments with "playvideo" first; for a path /playvideo/42 it
     * returns "42", while /playvideo/42/x or /movie/42 give null.
     */
    private String getVideoID(Uri data) {
        List<String> params = data.getPathSegments();
        if (params.size() == 2 && TextUtils.equals(params.get(0), PLAY_VIDEO_ACTION_PATH)) {
            return params.get(1);
        } else {
            return null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_control);

            Intent intent = getIntent();
            Uri data = intent.getData();
            if (data != null) {
                String videoId = getVideoID(data);
                if (videoId != null)
                    loadMovie(videoId);
            }
    }
    void loadMovie(String videoId) {
        try {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
            // Falls back to a built-in base address when none is stored; the base is expected to
            // end with a slash, so that base + "movies/findByID/" + "42" forms a valid path.
            String serverAddress = preferences.getString("serverCenterKey","http://203.0.113.10:8000/TSCO/");
            String uri = serverAddress+"movies/findByID/";
            new PrepareMovieTask().execute(uri+videoId);

        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Downloads a JSON array of movies, converts each element with Movie.getMovieFromJsonObject
     * and drops any that come back null.
     */
    public class PrepareMovieTask extends AsyncTask<String,Object, List<Movie>> {
        @Override
        protected void onPostExecute(List<Movie> movies) {
            // Only the first movie is used; a null list from a failed request, or an empty list,
            // starts nothing.
            if (movies!=null && !movies.isEmpty() && movies.get(0)!=null){

                Intent intent = new Intent(VideoPlaybackActivity.this.getApplicationContext(), VideoExampleWithExoPlayerActivity.class);
                intent.putExtra("SelectedMovie",movies.get(0));
                // Passes a duration of 0 along with the chosen movie.
                intent.putExtra("SelectedMovieDuration",0);
                VideoPlaybackActivity.this.startActivity(intent);

            }
        }

        @Override
        protected List<Movie> doInBackground(String... params) {
            try {
                List<Movie> moviesList = new ArrayList<Movie>();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(params[0]).build();
                Response response = client.newCall(request).execute();
                String jsonData = response.body().string();
                JSONArray moviesArray = new JSONArray( jsonData );
                for (int i = 0; i < moviesArray.length(); ++i) {
                    JSONObject jo = moviesArray.getJSONObject(i);
                    Movie movie = Movie.getMovieFromJsonObject(jo);
                    if (movie != null) {
                        moviesList.add(movie);
                    }

                }
                return moviesList;

            }catch (Exception e )
            {
                // Any network or JSON error discards the partial list and returns null.
                return null;

            }

        }
    }

}
