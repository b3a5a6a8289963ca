/*
 * Shows the details of one movie, series, season or episode and a horizontal list of related items
 * beneath it, and starts playback in the player activity. The intent either carries a Movie, which
 * is reloaded from the server by id, or an Episode, which is shown at once together with the other
 * episodes of its season. Several AsyncTasks fetch data off the main thread and write their
 * results into the list fields and views of the enclosing activity, so the activity's selection
 * fields are shared state between the UI callbacks and those tasks. For a movie, the like
 * percentage is worked out in two chained requests, total votes first and then likes. The play
 * button looks up the resume position in the viewing history that another task loads when the
 * screen is created.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.adapters.EpisodeAdapter;
import isee.vitrin.tvl.adapters.MovieAdapter;
import isee.vitrin.tvl.adapters.SeasonAdapter;
import isee.vitrin.tvl.controllers.UserCotroller;
import isee.vitrin.tvl.dialogs.PlayMovieAlert_Dialog;
import isee.vitrin.tvl.media.VideoExampleWithExoPlayerActivity;
import isee.vitrin.tvl.models.Episode;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.models.MovieHistory;
import isee.vitrin.tvl.models.Season;
import isee.vitrin.tvl.models.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Only one of selectedMovie, selectedSeason and selectedEpisode drives the header views at a time,
 * but selectedMovie is kept while a season or episode is shown so that back can return to it.
 */
public class MovieActivity extends Activity {

    public static final String SHARED_ELEMENT_NAME = "hero";

    /**
     * The MOVIE, EPISODE, MOVIE_DURATION and CURRENT_USER keys are used both to read this
     * activity's extras and to pass extras on to the player activity.
     */
    public static final String MOVIE = "SelectedMovie";

    public static final String SEASON = "SelectedSeason";

    public static final String EPISODE = "SelectedEpisode";

    public static final String TRAILER = "SelectedTrailer";

    public static final String CURRENT_USER = "CurrentUser";

    public static final String MOVIE_DURATION = "SelectedMovieDuration";
    public String TAG = "MovieActivity";
    /**
     * Static, so the link of the last item shown is kept for the process rather than per instance;
     * prepareSelectedMovie overwrites it with the 720 link of each movie or episode shown.
     */
    static String videoUrl;
    public List<Movie> movieList = new ArrayList<>();
    public List<Season> seasonList = new ArrayList<>();
    public List<Episode> episodeList = new ArrayList<>();
    /**
     * Unlike episodeList, this list keeps the selected episode too, and getEpisodeTask only ever
     * appends to it.
     */
    public List<Episode> episodeListForPlayer = new ArrayList<>();
    /**
     * Filled by historyMovieTask on its background thread and read by the play button's click
     * handler, so a click before that request ends sees no history.
     */
    List<MovieHistory> movieHistories = new ArrayList<>();
    private MovieAdapter movieAdapter;
    private EpisodeAdapter episodeAdapter;
    private SeasonAdapter seasonAdapter;
    private RecyclerViewSkeletonScreen skeletonScreen_Movie, skeletonScreen_Episode, skeletonScreen_Season;
    private TextView textViewTitle, textViewYear, textViewInfo, textViewIMDBRate, textViewLikeRate;
    private RecyclerView recyclerView;
    private ImageView imageViewCover;
    private Movie selectedMovie;
    private Season selectedSeason;
    private Episode selectedEpisode;
    /**
     * Resume position handed to the player; it starts at 0 and the play handler may replace it
     * with the value from the user's history.
     */
    private Integer selectedMovie_duration;
    Button play;

    /**
     * Relative path; the movie id and the server base URL from preferences are joined to it in
     * getMovieByIdTask.
     */
    private String GET_MOVIE_BY_ID = "movies/findByID/";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        Context context = CalligraphyContextWrapper.wrap(newBase);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        imageViewCover = findViewById(R.id.cover);
        textViewTitle = findViewById(R.id.title);
        textViewYear = findViewById(R.id.year);
        textViewInfo = findViewById(R.id.info);
        textViewLikeRate = findViewById(R.id.likeRate);
        textViewIMDBRate = findViewById(R.id.imdbRate);
        play = findViewById(R.id.play);
        recyclerView = findViewById(R.id.recommender);

        // All three adapters and skeleton screens are bound to the same RecyclerView, and hiding a
        // skeleton puts back the adapter it was built with, so the list on screen belongs to
        // whichever load finished last.
        seasonAdapter = new SeasonAdapter(seasonList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(seasonAdapter);
        skeletonScreen_Season = Skeleton.bind(recyclerView)
                .adapter(seasonAdapter)
                .load(R.layout.item_skeleton_movies)
                .show();


        movieAdapter = new MovieAdapter(movieList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(movieAdapter);
        skeletonScreen_Movie = Skeleton.bind(recyclerView)
                .adapter(movieAdapter)
                .load(R.layout.item_skeleton_movies)
                .show();


        episodeAdapter = new EpisodeAdapter(episodeList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(episodeAdapter);
        skeletonScreen_Episode = Skeleton.bind(recyclerView)
                .adapter(episodeAdapter)
                .load(R.layout.item_skeleton_movies)
                .show();

        // History is requested before the extras are read, so the resume lookup in the play
        // handler has as much time as possible to get its data.
        prepareHistory();


        // Defaults for a launch with no extras; then neither branch below runs and the header
        // stays empty.
        selectedMovie = null;
        selectedMovie_duration = 0;
        selectedEpisode = null;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.get returns null for an absent key, so a launch without a duration extra
            // turns selectedMovie_duration from 0 into null.
            selectedMovie = (Movie) bundle.get(MOVIE);
            selectedEpisode = (Episode) bundle.get(EPISODE);
            selectedMovie_duration = (Integer) bundle.get(MOVIE_DURATION);
        }

        // A movie from the intent may carry only a few fields, so it is reloaded by id and
        // rendered from the full object when the request ends.
        if (selectedMovie != null) {
            new getMovieByIdTask().execute(selectedMovie);
        } else if (selectedEpisode != null) {
            prepareSelectedMovie(selectedEpisode);
            prepareSeriesRecommender();
        }


        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the stored login flag, the handler shows the play alert dialog instead
                // of opening the player.
                SharedPreferences pref = getApplicationContext().getSharedPreferences("UserLoginState", MODE_PRIVATE);
                boolean login = pref.getBoolean("login", false);
                if (login) {
                    SharedPreferences pref_URL = getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
                    // Falls back to a built-in default server address when no server URL has been
                    // saved.
                    String serverCenter_URL = pref_URL.getString("serverCenterKey", "http://203.0.113.10:8000/app/");

                    SharedPreferences phonePref = getApplicationContext().getSharedPreferences("UserPhone", MODE_PRIVATE);
                    String phone = phonePref.getString("phone", null);

                    UserCotroller userCotroller = new UserCotroller(MovieActivity.this, serverCenter_URL);
                    // The user found for the stored phone is passed to the player alongside the
                    // item to play.
                    User currentUser = userCotroller.IsUserExist(phone);

                    // An episode takes priority over the movie, because the movie stays selected
                    // while one of its episodes is shown.
                    if (selectedEpisode != null) {
                        Intent i = new Intent(getApplicationContext(), VideoExampleWithExoPlayerActivity.class);
                        i.putExtra(EPISODE, selectedEpisode);
                        i.putExtra(CURRENT_USER, currentUser);
                        startActivity(i);
                    } else if (selectedMovie != null) {
                        // The loop does not stop at a match, so if the history holds the same
                        // movie twice, the duration from the last entry is used.
                        for (MovieHistory history : movieHistories) {
                            if (history.getmMovie().getId().equals(selectedMovie.getId())) {
                                selectedMovie_duration = history.getmDuration();
                            }
                        }

                        Intent i = new Intent(getApplicationContext(), VideoExampleWithExoPlayerActivity.class);
                        i.putExtra(MOVIE, selectedMovie);
                        i.putExtra(MOVIE_DURATION, selectedMovie_duration);
                        i.putExtra(CURRENT_USER, currentUser);
                        startActivity(i);
                    }
                } else {
                    // The dialog gets this activity as its context and is shown with no title bar.
                    PlayMovieAlert_Dialog playMovieAlert_Dialog = new PlayMovieAlert_Dialog();
                    playMovieAlert_Dialog.setContext(MovieActivity.this);
                    playMovieAlert_Dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    playMovieAlert_Dialog.show(getFragmentManager(), "");
                }


            }
        });
    }

    /**
     * Builds the URL of the user's watched-movie log from the saved server URL and phone, then
     * fetches it in the background.
     */
    void prepareHistory() {
        SharedPreferences pref = getSharedPreferences("serverCenterBox", MODE_PRIVATE);
        String serverCenter_URL = pref.getString("serverCenterKey", "http://203.0.113.10:8000/app/");

        String phone = getSharedPreferences("UserPhone", MODE_PRIVATE).getString("phone", null);

        String path = "logger/movies/user/" + phone;
        String GET_All_User_movies = serverCenter_URL + path;

        new historyMovieTask().execute(GET_All_User_movies);
    }

    /**
     * Returns the position of the selected episode within the given list by id; with no match it
     * returns the episode's part number, and with no selected episode it returns -1.
     */
    private Integer getIndexOfEpisode(List<Episode> episodes) {
        if (selectedEpisode != null) {
            for (int i = 0; i < episodes.size(); i++) {
                if (selectedEpisode.getId().equals(episodes.get(i).getId()))
                    return i;
            }
            // For example, if the selected episode has part 3 and the list lacks its id, the
            // result is 3 even though the list may hold fewer items.
            return selectedEpisode.getPart();
        } else {
            return -1;
        }
    }

    /**
     * Parses the history array into MovieHistory objects, each with a partial Movie attached, and
     * appends them to the activity's movieHistories list.
     */
    public class historyMovieTask extends AsyncTask<String, Object, List<MovieHistory>> {
        @Override
        protected List<MovieHistory> doInBackground(String... params) {

            try {

                String result = null;
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(params[0])
                        .build();

                com.squareup.okhttp.Response response = client.newCall(request).execute();
                result = response.body().string();

                // The response must be a JSON array; any other body throws and the task returns
                // null.
                JSONArray itemsArray = new JSONArray(result);
                for (int i = 0; i < itemsArray.length(); i++) {
                    Movie movie = new Movie();
                    MovieHistory movieHidtory = MovieHistory.getMovieHidtoryFromJson(
                            itemsArray.getJSONObject(i)
                    );
                    // Only the fields read here are filled in; type, links and info stay unset on
                    // these history movies, which are only matched by id in the play handler.
                    movie.setId(itemsArray.getJSONObject(i).getInt("id"));
                    movie.setEnglish_name(itemsArray.getJSONObject(i).getString("englishName"));
                    movie.setPersian_name(itemsArray.getJSONObject(i).getString("persianName"));
                    movie.setYear(itemsArray.getJSONObject(i).getString("year"));
                    movie.setImdb_rate(itemsArray.getJSONObject(i).getString("imdbRate"));
                    movie.setPack(itemsArray.getJSONObject(i).getString("pack"));
                    movie.setHome_item(itemsArray.getJSONObject(i).getString("homeItem"));
                    movie.setCover(itemsArray.getJSONObject(i).getString("cover"));

                    movieHidtory.setmMovie(movie);
                    // Entries are added one at a time, so if a later element fails to parse, the
                    // entries before it stay in movieHistories even though the task returns null.
                    movieHistories.add(movieHidtory);
                }
                return movieHistories;

            } catch (Exception e) {
                // There is no onPostExecute, so the return value is unused and a failure only
                // means the list stays short or empty.
                return null;
            }
        }

    }


    /**
     * The season and episode selections are cleared first; the movie stays selected while one of
     * its seasons or episodes is shown, so that back can return to it. Passing null, or an object
     * of another type, changes no views.
     */
    public void prepareSelectedMovie(Object object) {

        // Both are cleared before the type check, so even a call with an unsupported object drops
        // the season and episode selection.
        selectedSeason = null;
        selectedEpisode = null;

        if (object instanceof Movie) {
            Movie movie = (Movie) object;
            selectedMovie = movie;
            String url_poster = movie.getCover();
            Glide.with(this).load(url_poster).into(imageViewCover);

            String AllInfo = movie.getInfo();
            textViewInfo.setText(AllInfo);

            textViewIMDBRate.setVisibility(View.VISIBLE);
            textViewLikeRate.setVisibility(View.VISIBLE);
            // Shows a dash when the rate is empty or contains the text null, for example an IMDb
            // value of "null" from the server.
            textViewIMDBRate.setText(
                    (TextUtils.isEmpty(movie.getImdb_rate()) || movie.getImdb_rate().contains("null")) ? "-" : movie.getImdb_rate());

            // Starts the two-step vote and like requests; their result later replaces the
            // like-rate text.
            getLikeStatus(selectedMovie.getId());

            videoUrl = movie.getLink_720();

            // Type 2 items have no play button, and prepareMovieRecommender loads their seasons
            // instead of recommendations.
            if (movie.getType_id() == 2) {
                play.setVisibility(View.GONE);
            } else {
                play.setVisibility(View.VISIBLE);
            }

            textViewTitle.setText(movie.getPersian_name());
            textViewYear.setText("سال تولید: " + movie.getYear());
        } else if (object instanceof Episode) {

            Episode episode = (Episode) object;
            // selectedMovie is not touched here, which is what lets onBackPressed return from an
            // episode to its movie.
            selectedEpisode = episode;
            String url_poster = episode.getCover();
            Glide.with(this).load(url_poster).into(imageViewCover);

            String AllInfo = episode.getInfo();
            textViewInfo.setText(AllInfo);

            videoUrl = episode.getLink_720();


            play.setVisibility(View.VISIBLE);

            textViewIMDBRate.setVisibility(View.GONE);
            textViewLikeRate.setVisibility(View.GONE);

            textViewTitle.setText(episode.getTitle());
            // The year view is reused to show a label with the episode's season number.
            textViewYear.setText("فصل  " + episode.getSeasonNumber());
        } else if (object instanceof Season) {

            Season season = (Season) object;
            selectedSeason = season;
            String url_poster = season.getCover();
            Glide.with(this).load(url_poster).into(imageViewCover);

            String AllInfo = season.getInfo();
            textViewInfo.setText(AllInfo);

            textViewIMDBRate.setVisibility(View.GONE);
            textViewLikeRate.setVisibility(View.GONE);

            textViewTitle.setText(season.getTitle());
            // The year view is reused for the parent movie's name, and it keeps its previous text
            // when no movie is selected.
            if (selectedMovie != null)
                textViewYear.setText(selectedMovie.getPersian_name());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // A screen opened on an episode alone has no movie to return to.
            if (selectedEpisode == null || selectedMovie == null)
                super.onBackPressed();
            else {
                // Re-renders the movie and reloads its recommendations or seasons, which replaces
                // the episode list in the shared RecyclerView.
                prepareSelectedMovie(selectedMovie);
                prepareMovieRecommender();
                selectedEpisode = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exceptions from starting the task are printed and ignored, so the like-rate text then keeps
     * its previous value.
     */
    private void getLikeStatus(Integer movieId) {
        try {
            getAllVotMovieTask getAllVotMovieTask = new getAllVotMovieTask();
            getAllVotMovieTask.execute(movieId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the intent's movie by id; on success it becomes selectedMovie and drives the header
     * and the list.
     */
    public class getMovieByIdTask extends AsyncTask<Movie, Object, Movie> {


        @Override
        protected void onPostExecute(Movie movie) {
            super.onPostExecute(movie);

            // On a null result the header and list are left as they are, with no retry.
            if (movie != null) {
                selectedMovie = movie;
                prepareSelectedMovie(selectedMovie);
                prepareMovieRecommender();
            }
        }

        @Override
        protected Movie doInBackground(Movie... movie) {

            try {
                String result = null;

                Movie requestedMovie = movie[0];

                SharedPreferences pref_URL = getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
                String serverCenter_URL = pref_URL.getString("serverCenterKey", "http://203.0.113.10:8000/app/");

                // For example, id 42 gives a path of movies/findByID/42 appended to the server
                // URL.
                String path = GET_MOVIE_BY_ID + requestedMovie.getId();
                String GET_URL = serverCenter_URL + path;

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(GET_URL)
                        .build();
                com.squareup.okhttp.Response response = client.newCall(request).execute();
                result = response.body().string();
                Movie item = null;

                // The server answers with an array and only its first element is used; an empty
                // array throws and the task returns null.
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jo = jsonArray.getJSONObject(0);
                item = Movie.getMovieFromJsonObject(jo);
                if (item != null) {
                    return item;
                }

            } catch (Exception e) {
            }

            return null;
        }

    }

    /**
     * Home is caught here to open MainActivity and finish this screen. The event is still passed
     * to super afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Precondition: selectedMovie must be set, since its type and id are read directly.
     */
    public void prepareMovieRecommender() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
        String serverCenter_URL = pref.getString("serverCenterKey", "http://203.0.113.10:8000/app/");

        // A series (type 2) lists its seasons; any other type gets recommendations from a POST
        // with the movie id.
        if (selectedMovie.getType_id() == 2) {

            String path_popular = "series/getSeasons/" + selectedMovie.getId();
            String GET_URL = serverCenter_URL + path_popular;

            getSeasonTask getSeasonTask = new getSeasonTask();
            getSeasonTask.execute(GET_URL);

        } else {
            String path_popular = "movies/recommend";
            String movieId = String.valueOf(selectedMovie.getId());
            String GET_URL = serverCenter_URL + path_popular;

            popularTask popularTask = new popularTask();
            // The URL goes in params[0] and the movie id as a string in params[1], the order
            // popularTask reads them in.
            popularTask.execute(GET_URL, movieId);
        }

    }

    public void prepareSeriesRecommender() {
        // Requires selectedEpisode to be set; loads all episodes of that episode's season.
        setEpisodeAdapter(selectedEpisode.getSeason_id());
    }

    private class getSeasonTask extends AsyncTask<String, Object, List<Season>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The skeleton shown here is the episode one, while onPostExecute hides the season
            // one.
            skeletonScreen_Episode.show();
        }

        @Override
        protected void onPostExecute(List<Season> seasons) {
            super.onPostExecute(seasonList);
            // A null result leaves the old seasons in place and the skeleton stays as it was, with
            // no retry.
            if (seasons != null) {
                seasonList.clear();
                skeletonScreen_Season.hide();
                seasonList.addAll(seasons);
                seasonAdapter.notifyDataSetChanged();
            }

        }

        @Override
        protected List<Season> doInBackground(String... params) {
            try {
                List<Season> seasonList = new ArrayList<>();
                String result = null;
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(params[0])
                        .build();

                com.squareup.okhttp.Response response = client.newCall(request).execute();
                result = response.body().string();

                JSONArray itemsArray = new JSONArray(result);
                for (int i = 0; i < itemsArray.length(); i++) {
                    // Elements that Season.getSeasonFromJsonObject returns as null are skipped,
                    // not treated as errors.
                    Season season = Season.getSeasonFromJsonObject(itemsArray.getJSONObject(i));
                    if (season != null) {
                        seasonList.add(season);
                    }
                }
                return seasonList;

            } catch (Exception e) {
                return null;
            }
        }

    }

    /**
     * Posts the user's phone and the current movie id and fills movieList with the recommended
     * movies.
     */
    private class popularTask extends AsyncTask<String, Object, List<Movie>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            skeletonScreen_Movie.show();
        }

        @Override
        protected void onPostExecute(List<Movie> movies) {
            super.onPostExecute(movieList);
            // Items of type 6 are dropped before display. A null result calls
            // prepareMovieRecommender again five seconds later, while the screen is open.
            if (movies != null) {
                skeletonScreen_Movie.hide();
                movieList.clear();
                for (Movie movie : movies) {
                    // For example, of three results with types 1, 6 and 3, only the first and
                    // third are shown.
                    if (!movie.getType_id().equals(6)) {
                        movieList.add(movie);
                    }
                }
                movieAdapter.notifyDataSetChanged();
            }else {
                // The delayed retry is posted on a view so it runs on the main thread, and
                // isDestroyed stops it once the activity is gone.
                textViewTitle.postDelayed(() -> {
                    if (!isDestroyed())
                        prepareMovieRecommender();
                }, 5000);
            }

        }

        @Override
        protected List<Movie> doInBackground(String... params) {
            try {
                List<Movie> movieList = new ArrayList<>();
                String result = null;
                String user;

                SharedPreferences phonePref = getApplicationContext().getSharedPreferences("UserPhone", MODE_PRIVATE);
                String phone = phonePref.getString("phone", null);
                // When no phone is stored, an empty phone field is sent rather than omitting it.
                user = phone == null ? "" : phone;


                // This request uses the okhttp3 client with a one-second write timeout, unlike the
                // other requests here, which use the older com.squareup client with default
                // settings.
                okhttp3.OkHttpClient mClient = new okhttp3.OkHttpClient().newBuilder()
                        .writeTimeout(1, TimeUnit.SECONDS)
                        .build();
                RequestBody postData = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("phone", user)
                        .addFormDataPart("movieId", params[1])
                        .build();
                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(params[0])
                        .method("POST", postData)
                        .build();
                okhttp3.Response response = mClient.newCall(request).execute();
                result = response.body().string();

                JSONArray itemsArray = new JSONArray(result);

                for (int i = 0; i < itemsArray.length(); i++) {
                    Movie movie_rec = new Movie();
                    // Each getInt or getString throws when its key is missing, so one incomplete
                    // element makes the whole request return null and triggers the delayed retry.
                    movie_rec.setId(itemsArray.getJSONObject(i).getInt("movie_id"));
                    movie_rec.setEnglish_name(itemsArray.getJSONObject(i).getString("englishName"));
                    movie_rec.setPersian_name(itemsArray.getJSONObject(i).getString("persianName"));
                    movie_rec.setYear(itemsArray.getJSONObject(i).getString("year"));
                    movie_rec.setNationality_id(itemsArray.getJSONObject(i).getInt("nationality_id"));
                    movie_rec.setType_id(itemsArray.getJSONObject(i).getInt("type_id"));
                    movie_rec.setInfo(itemsArray.getJSONObject(i).getString("info"));
                    movie_rec.setImdb_rate(itemsArray.getJSONObject(i).getString("imdbRate"));
                    movie_rec.setUser_rate(itemsArray.getJSONObject(i).getString("userRate"));
                    movie_rec.setCover(itemsArray.getJSONObject(i).getString("cover"));
                    movie_rec.setHome_item(itemsArray.getJSONObject(i).getString("homeItem"));
                    movie_rec.setPack(itemsArray.getJSONObject(i).getString("pack"));
                    movie_rec.setLink_720(itemsArray.getJSONObject(i).getString("link_720"));
                    movie_rec.setLink_4k(itemsArray.getJSONObject(i).getString("link_4k"));
                    movie_rec.setLink_1080(itemsArray.getJSONObject(i).getString("link_1080"));
                    movie_rec.setLink_480(itemsArray.getJSONObject(i).getString("link_480"));
                    movie_rec.setDubbing_link(itemsArray.getJSONObject(i).getString("dubbingLink"));
                    movie_rec.setImdb_link(itemsArray.getJSONObject(i).getString("imdbLink"));
                    movie_rec.setDuration(itemsArray.getJSONObject(i).getString("duration"));
                    movie_rec.setAge(itemsArray.getJSONObject(i).getInt("age"));
                    movie_rec.setPrice(itemsArray.getJSONObject(i).getInt("price"));
                    movie_rec.setTrailer(itemsArray.getJSONObject(i).getString("trailer"));
                    movie_rec.setStatus(itemsArray.getJSONObject(i).getString("status"));
                    movie_rec.setNum_likes(itemsArray.getJSONObject(i).getInt("numLikes"));

                    movieList.add(movie_rec);
                }
                return movieList;

            } catch (Exception e) {
                return null;
            }
        }


    }

    /**
     * Takes the movie id and the total vote count as params[0] and params[1], fetches the number
     * of likes, and shows likes as a percentage of votes.
     */
    private class getMoviedLikeTask extends AsyncTask<Integer, Object, Integer> {

        private Integer currentMovie_id = null;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after
         * doInBackground, so the value is visible there.
         */
        private Integer allVote = null;

        @Override
        protected void onPostExecute(Integer likenum) {
            super.onPostExecute(likenum);

            if (likenum != null && likenum != -1 && allVote != null && allVote != -1) {
                // The cast makes the division floating point; for example, 30 likes of 40 votes
                // gives 30f / 40 * 100 = 75, shown as 75.
                Float per = (float) likenum / allVote * 100;

                String format = String.format("%.0f", per);

                textViewLikeRate.setText("           " + format);

            } else {
                // A failed likes request (-1) or missing vote total shows 0.
                textViewLikeRate.setText("           0");

            }

        }

        @Override
        protected Integer doInBackground(Integer... params) {

            try {
                SharedPreferences pref_URL = getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
                String serverCenter_URL = pref_URL.getString("serverCenterKey", "http://203.0.113.10:8000/app/");

                currentMovie_id = params[0];
                allVote = params[1];

                String path_single = "movies/NumLikeMovieByID/";

                String GET_URL = serverCenter_URL + path_single + currentMovie_id;

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(GET_URL)
                        .build();
                com.squareup.okhttp.Response response = client.newCall(request).execute();

                String result = response.body().string();

                // The body must be a bare integer; any other text throws and -1 is returned.
                return Integer.valueOf(result);

            } catch (Exception e) {
                return -1;
            }
        }
    }

    /**
     * Fetches the total vote count for one movie and, when it is positive, chains
     * getMoviedLikeTask with the same id and that count.
     */
    private class getAllVotMovieTask extends AsyncTask<Integer, Object, Integer> {

        private Integer currentMovie_id;

        @Override
        protected void onPostExecute(Integer allVote) {
            super.onPostExecute(allVote);

            // Zero votes is caught here, so getMoviedLikeTask never divides by zero; zero, -1 from
            // a failure and null all show 0.
            if (allVote != null && allVote != -1 && allVote != 0) {
                getMoviedLikeTask getMoviedLikeTask = new getMoviedLikeTask();
                // The id is passed on in params[0] and the vote count in params[1], the order
                // getMoviedLikeTask reads them in.
                getMoviedLikeTask.execute(currentMovie_id, allVote);
            } else {
                textViewLikeRate.setText("           0");
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            try {
                SharedPreferences pref_URL = getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
                String serverCenter_URL = pref_URL.getString("serverCenterKey", "http://203.0.113.10:8000/app/");
                currentMovie_id = params[0];

                String path_single = "movies/voteMovieByID/";

                String GET_URL = serverCenter_URL + path_single + currentMovie_id;

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(GET_URL)
                        .build();
                com.squareup.okhttp.Response response = client.newCall(request).execute();

                String result = response.body().string();

                return Integer.valueOf(result);

            } catch (Exception e) {
                return -1;
            }
        }
    }

    private class getEpisodeTask extends AsyncTask<String, Object, List<Episode>> {
        /**
         * Saved in doInBackground so that onPostExecute can retry the same season URL after a
         * failure.
         */
        private String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            skeletonScreen_Episode.show();
        }

        /**
         * The currently selected episode is left out of the visible list. The player list still
         * receives every episode. A null result requests the same season once more five seconds
         * later, while the screen is open.
         */
        @Override
        protected void onPostExecute(List<Episode> episodes) {
            super.onPostExecute(episodes);
            if (episodes != null) {
                episodeList.clear();
                skeletonScreen_Episode.hide();
                // The selected episode is filtered out by id, so an episode screen lists only the
                // other episodes of its season.
                if (selectedEpisode != null) {
                    for (Episode ep : episodes)
                        if (!ep.getId().equals(selectedEpisode.getId()))
                            episodeList.add(ep);
                } else {
                    episodeList.addAll(episodes);
                }
                // The player list is added to, not cleared, so each successful load appends the
                // full season again.
                episodeListForPlayer.addAll(episodes);
                episodeAdapter.notifyDataSetChanged();
            } else {
                // Each retry is a new task that keeps retrying every five seconds until a load
                // succeeds or the activity is destroyed.
                textViewTitle.postDelayed(() -> {
                    if (!isDestroyed())
                        new getEpisodeTask().execute(url);
                }, 5000);
            }

        }

        @Override
        protected List<Episode> doInBackground(String... params) {
            url = params[0];
            try {
                List<Episode> episodeList = new ArrayList<>();
                String result = null;
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(params[0])
                        .build();

                com.squareup.okhttp.Response response = client.newCall(request).execute();
                result = response.body().string();

                JSONArray itemsArray = new JSONArray(result);
                for (int i = 0; i < itemsArray.length(); i++) {
                    // Elements that Episode.getEpisodeFromJsonObject returns as null are skipped
                    // rather than failing the request.
                    Episode episode = Episode.getEpisodeFromJsonObject(itemsArray.getJSONObject(i));
                    if (episode != null) {
                        episodeList.add(episode);
                    }
                }
                return episodeList;

            } catch (Exception e) {
                return null;
            }
        }

    }

    /**
     * Builds the episode URL for the given season, for example season 7 gives
     * series/getEpisodes/7, and loads it with getEpisodeTask.
     */
    public void setEpisodeAdapter(Integer seasonId) {

        SharedPreferences pref = getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
        String serverCenter_URL = pref.getString("serverCenterKey", "http://203.0.113.10:8000/app/");

        String path_recommend = "series/getEpisodes/" + seasonId;
        String GET_URL = serverCenter_URL + path_recommend;

        getEpisodeTask getEpisodeTask = new getEpisodeTask();
        getEpisodeTask.execute(GET_URL);

    }


}
