/*
 * Builds a leanback browse screen of movie rows from a configurable server and keeps the backdrop
 * in step with the focused card. onActivityCreated sets up the background and UI, reads row
 * definitions from a raw JSON resource, then starts AsyncTasks that fetch JSON over OkHttp and
 * append or fill ListRows in rowsAdapter. The genre row and, for logged-in users, the
 * watch-history row are added empty at once and filled later; the other rows are created when
 * their task finishes, each taking currentRowNum as header id. Selection restarts a one-shot Timer
 * so the cover loads only after focus rests for 500 ms, and clicks open the player, a genre grid
 * or an installed app.
 */
package isee.vitrin.tvl.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.activities.MovieActivity;
import isee.vitrin.tvl.activities.SearchActivity;
import isee.vitrin.tvl.adapters.IconHeaderItem;
import isee.vitrin.tvl.adapters.IconHeaderItemPresenter;
import isee.vitrin.tvl.cards.presenters.CharacterCardPresenter;
import isee.vitrin.tvl.cards.presenters.HistoryCardPresenter;
import isee.vitrin.tvl.cards.presenters.LikeCardPresenter;
import isee.vitrin.tvl.cards.presenters.MediaMovieCardPresenter;
import isee.vitrin.tvl.cards.presenters.MyListRowPresnter;
import isee.vitrin.tvl.cards.presenters.PopularCardPresenter;
import isee.vitrin.tvl.grid.GridExampleActivity;
import isee.vitrin.tvl.models.AppDetail;
import isee.vitrin.tvl.models.Card;
import isee.vitrin.tvl.models.Genre;
import isee.vitrin.tvl.models.Mediarow;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.models.MovieHistory;
import isee.vitrin.tvl.models.MovieRecommend;
import isee.vitrin.tvl.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class MediaFragment extends BrowseFragment {
    private static final String TAG = "MediaFragment";
    private static final int BACKGROUND_UPDATE_DELAY = 500;
    private ArrayObjectAdapter rowsAdapter;
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private Timer mBackgroundTimer;
    private String mBackgroundUri = "";
    private BackgroundManager mBackgroundManager;
    private ProgressDialog mProgressDialog;
    /**
     * Header id for the next row added; it is reset in loadRows and incremented after every row is
     * appended, so ids follow the order in which rows arrive.
     */
    private Integer currentRowNum = 0;
    /**
     * Base URL for movie queries, set in load_Contents before any movie task starts;
     * PrepareMovieTask and recommendMovieTask read it on their background threads.
     */
    private String MOVIE_API_URL;
    private String GET_MOVIE_BY_ID = "movies/findByID/";
    private String GET_LIKED_MOVIE_API = "movies/findByLIKE";
    private String GENRE_API_URL;
    /**
     * Created on the thread that builds the fragment, so posts from the Timer thread run on the
     * main thread where views may be touched.
     */
    private final Handler mHandler = new Handler();

    /**
     * Row definitions parsed from the raw resource; load_Contents starts one PrepareMovieTask per
     * entry.
     */
    private List<Mediarow> mediarows = new ArrayList<>();

    public static String profileImgLink;
    public static String smsServiceLink;
    public static String serverCenterLink;
    public static String panelMsgLink;
    public static String notifyCenterLink;
    public static String updateCenterLink;
    public static String configStoreLink;
    public static String nextVersionLink;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);
        prepareBackgroundManager();
        createCategories();
        setupUIElements();
        MyListRowPresnter mPresnter = new MyListRowPresnter();
        rowsAdapter = new ArrayObjectAdapter(mPresnter);
        setAdapter(rowsAdapter);
        loadRows();
        setupEventListeners();
        startBackgroundTimer();
    }

    @Override
    public void onDestroy() {
        // Cancelling the pending timer keeps a scheduled background update from running after the
        // fragment is gone.
        super.onDestroy();

        if (null != mBackgroundTimer) {
            Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }
    }

    void prepareHistory() {
        // Reads the server base from shared preferences and falls back to a built-in default when
        // the key is absent. If no phone is stored, string concatenation puts the text null into
        // the URL.
        SharedPreferences serversharedPreferences = getContext().getSharedPreferences("serverCenterBox", getContext().MODE_PRIVATE);
        SharedPreferences prefs = this.getActivity().getSharedPreferences("UserPhone", getContext().MODE_PRIVATE);
        String userPhone = prefs.getString("phone", null);
        String serverAddress = serversharedPreferences.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");
        String historyUrl = serverAddress + "logger/movies/user/" + userPhone;
        new historyMovieTask().execute(historyUrl);
    }

    /**
     * Fills the genre row that loadRows has already added empty; GenreTask appends cards to
     * genrelistRowAdapter.
     */
    void prepareGenres() {
        SharedPreferences serversharedPreferences = getContext().getSharedPreferences("serverCenterBox", getContext().MODE_PRIVATE);
        String serverAddress = serversharedPreferences.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");
        GENRE_API_URL = serverAddress + "genres/all";
        new GenreTask().execute(GENRE_API_URL);
    }

    /**
     * Any exception thrown while launching the content tasks is logged, and the rows already added
     * stay on screen.
     */
    void prepareMovies() {
        try {
            load_Contents();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the movies base URL first, because the tasks started here read MOVIE_API_URL in the
     * background. With the default serial executor of AsyncTask, these tasks and the genre and
     * history tasks run one at a time in the order they are submitted.
     */
    private void load_Contents() {
        SharedPreferences serversharedPreferences = getContext().getSharedPreferences("serverCenterBox", getContext().MODE_PRIVATE);
        String serverAddress = serversharedPreferences.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");
        MOVIE_API_URL = serverAddress + "movies/";
        for (Mediarow item : mediarows) {

            new PrepareMovieTask().execute(item);
        }
        new LikedMovieTask().execute();
        new recommendMovieTask().execute();
    }

    /**
     * Each array element must have title_fa, title_en, title_icon, query, filter and count as
     * strings. A missing key throws, which ends parsing, but the rows parsed before it are kept.
     */
    private void createCategories() {
        categoryHashMap.clear();
        try {
            String file = Utils.inputStreamToString(getResources().openRawResource(R.raw.media_content));
            JSONArray media_content = new JSONArray(file);
            for (int i = 0; i < media_content.length(); i++) {
                Mediarow item = new Mediarow();
                item.setmTitle_fa(media_content.getJSONObject(i).getString("title_fa"));
                item.setmTitle_en(media_content.getJSONObject(i).getString("title_en"));
                item.setmIcon(media_content.getJSONObject(i).getString("title_icon"));
                item.setmQuery(media_content.getJSONObject(i).getString("query"));
                item.setmFilter(media_content.getJSONObject(i).getString("filter"));
                item.setmCount(media_content.getJSONObject(i).getString("count"));
                mediarows.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ArrayObjectAdapter genrelistRowAdapter;
    private ArrayObjectAdapter historylistRowAdapter;
    IconHeaderItem genreheader;
    HistoryCardPresenter history_cardPresenter;
    private IconHeaderItem historyheader;
    List<MovieHistory> movieHistories = new ArrayList<>();

    /**
     * The genre row always takes header id 0. When the login flag is set, the history row takes id
     * 1. Both rows are added before their data arrives, so they keep the top positions whatever
     * order the later tasks finish in.
     */
    private void loadRows() {
        currentRowNum = 0;
        CharacterCardPresenter character_cardPresenter = new CharacterCardPresenter(getActivity());
        genrelistRowAdapter = new ArrayObjectAdapter(character_cardPresenter);
        genreheader = new IconHeaderItem(currentRowNum, getResources().getString(R.string.persian_media_genre), getResources().getString(R.string.english_media_genre), R.drawable.genres);
        rowsAdapter.add(new ListRow(genreheader, genrelistRowAdapter));
        prepareGenres();
        currentRowNum++;

        SharedPreferences prefs = getActivity().getSharedPreferences("UserLoginState", getContext().MODE_PRIVATE);
        // The history row and its fetch are created only for a logged-in user, so historyMovieTask
        // never runs when historylistRowAdapter is null.
        if (prefs.getBoolean("login", false)) {
            history_cardPresenter = new HistoryCardPresenter(220, 110, false);
            historylistRowAdapter = new ArrayObjectAdapter(history_cardPresenter);
            historyheader = new IconHeaderItem(currentRowNum, getResources().getString(R.string.persian_media_history), getResources().getString(R.string.english_media_history), R.drawable.history);
            currentRowNum++;
            rowsAdapter.add(new ListRow(historyheader, historylistRowAdapter));
            setAdapter(rowsAdapter);
            prepareHistory();
        } else setAdapter(rowsAdapter);

        prepareMovies();

    }

    /**
     * mMetrics supplies the target size for the Glide loads in updateBackground. The fa-IR locale
     * and its layout direction are set on the configuration object that getResources returns.
     */
    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mDefaultBackground = ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale("fa", "IR");
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        config.getLayoutDirection();
    }

    private void setupUIElements() {
        // Headers start shown and go back to the header list on Back; a transparent brand color
        // leaves the backdrop visible behind the title area.
        setHeadersState(HEADERS_ENABLED);

        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.Transparent));
        setSearchAffordanceColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.search_color));

        // Every header, whatever its type, is drawn by a new IconHeaderItemPresenter, which relies
        // on all rows using IconHeaderItem headers.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                return new IconHeaderItemPresenter();
            }
        });

        // The dialog has to exist before loadRows runs, because each PrepareMovieTask shows it in
        // onPreExecute.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getResources().getString(R.string.genre_loading));
        mProgressDialog.setProgressStyle(getResources().getColor(R.color.Transparent));

    }

    private void setupEventListeners() {
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mSearch = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(mSearch);
            }
        });

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    /**
     * Chooses the cover URL for the focused card and restarts the debounce timer.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Cleared first so that focusing a genre card or any other item without a cover falls
            // back to the default backdrop.
            mBackgroundUri = "";
            if (item instanceof Movie) {
                Movie selectedmovie = (Movie) item;
                mBackgroundUri = selectedmovie.getCover();
            } else if (item instanceof MovieHistory) {
                MovieHistory selectedmovie = (MovieHistory) item;
                mBackgroundUri = selectedmovie.getmMovie().getCover();
            } else if (item instanceof MovieRecommend) {
                MovieRecommend mMovie = (MovieRecommend) item;
                mBackgroundUri = mMovie.getmMovie().getCover();

            }
            startBackgroundTimer();
        }
    }

    /**
     * Fetches the most-liked movies and appends a ranking row when the list arrives.
     */
    public class LikedMovieTask extends AsyncTask<Void, Object, List<Movie>> {
        @Override
        protected void onPostExecute(List<Movie> s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    // Header with a fixed Persian title and an English title; its icon is looked
                    // up by name through Utils.getImage.
                    IconHeaderItem header = new IconHeaderItem(currentRowNum, "\u0631\u062a\u0628\u0647 \u0628\u0646\u062f\u06cc \u06a9\u0627\u0631\u0628\u0631\u0627\u0646", "User Ranking", Utils.getImage(getActivity(), "userranking"));
                    final LikeCardPresenter mLikedMoviesPresenter = new LikeCardPresenter(220, 210, false);
                    ArrayObjectAdapter mLikedMoviesAdapter = new ArrayObjectAdapter(mLikedMoviesPresenter);
                    // addAll at index 0 on a new adapter keeps the server order.
                    mLikedMoviesAdapter.addAll(0, s);
                    rowsAdapter.add(new ListRow(header, mLikedMoviesAdapter));
                    currentRowNum++;
                    rowsAdapter.notifyAll();
                } catch (Exception e) {
                }
            }

        }


        @Override
        protected List<Movie> doInBackground(Void... voids) {
            try {
                SharedPreferences serversharedPreferences = getContext().getSharedPreferences("serverCenterBox", getContext().MODE_PRIVATE);
                String serverAddress = serversharedPreferences.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");
                List<Movie> mSearchResults = new ArrayList<>();
                // Blocking OkHttp call, allowed here because doInBackground runs off the main
                // thread.
                String response = new OkHttpClient().newCall(
                        new Request.Builder().url(serverAddress + GET_LIKED_MOVIE_API).build())
                        .execute().body().string();

                JSONArray mMediaCategories = new JSONArray(response);
                for (int i = 0; i < mMediaCategories.length(); i++) {
                    Movie item = new Movie();
                    item.setId(mMediaCategories.getJSONObject(i).getInt("id"));
                    item.setEnglish_name(mMediaCategories.getJSONObject(i).getString("englishName"));
                    item.setPersian_name(mMediaCategories.getJSONObject(i).getString("persianName"));
                    item.setYear(mMediaCategories.getJSONObject(i).getString("year"));
                    item.setImdb_rate(mMediaCategories.getJSONObject(i).getString("imdbRate"));
                    item.setPack(mMediaCategories.getJSONObject(i).getString("pack"));
                    item.setCover(mMediaCategories.getJSONObject(i).getString("cover"));
                    // numOfLike arrives as a string and goes through Integer.valueOf; a value that
                    // is not a number throws, the task returns null, and no ranking row is added.
                    item.setNum_likes(Integer.valueOf(mMediaCategories.getJSONObject(i).getString("numOfLike")));
                    mSearchResults.add(item);
                }
                return mSearchResults;
            } catch (Exception e) {
                // Any network or parse failure ends as null, which onPostExecute treats as no row.
                return null;
            }
        }
    }

    /**
     * Loads one configured row: one instance per Mediarow, since an AsyncTask runs only once.
     */
    public class PrepareMovieTask extends AsyncTask<Mediarow, Object, List<Movie>> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in sequence,
         * so the post step sees the row that was fetched.
         */
        private Mediarow mediarow;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each row task shows the same shared dialog, and it is hidden only in the non-null
            // branch of onPostExecute.
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(List<Movie> s) {
            super.onPostExecute(s);
            if (s != null) {
                mProgressDialog.hide();
                try {
                    // The icon name from the row definition is turned into a drawable through
                    // Utils.getImage.
                    IconHeaderItem header = new IconHeaderItem(currentRowNum, mediarow.getmTitle_fa(), mediarow.getmTitle_en(), Utils.getImage(getActivity(), mediarow.getmIcon()));
                    final MediaMovieCardPresenter mTodayMoviesPresenter = new MediaMovieCardPresenter(220, 210, false);
                    ArrayObjectAdapter mTopRatedMoviesAdapter = new ArrayObjectAdapter(mTodayMoviesPresenter);

                    ArrayList<Movie> mTodayList = new ArrayList<>();
                    // the server may return fewer movies than the configured count
                    if (!TextUtils.isEmpty(mediarow.getmCount()))
                        s = s.subList(0, Math.min(Integer.valueOf(mediarow.getmCount()), s.size()));
                    // Reversal happens after trimming, so with count 10 and a 25-item reply the
                    // tenth item is shown first and the last fifteen never appear.
                    if (mediarow.getmFilter().contains("reverse"))
                        Collections.reverse(s);
                    mTopRatedMoviesAdapter.addAll(0, s);
                    rowsAdapter.add(new ListRow(header, mTopRatedMoviesAdapter));
                    currentRowNum++;
                    rowsAdapter.notifyAll();
                } catch (Exception e) {
                }
            }

        }


        @Override
        protected List<Movie> doInBackground(Mediarow... strings) {
            try {
                mediarow = strings[0];
                List<Movie> mSearchResults = new ArrayList<>();
                // The row's query string is appended to the movies base URL, so each row
                // definition decides its own endpoint.
                String response = new OkHttpClient().newCall(
                        new Request.Builder().url(MOVIE_API_URL + mediarow.getmQuery()).build())
                        .execute().body().string();
                JSONArray mMediaCategories = new JSONArray(response);
                for (int i = 0; i < mMediaCategories.length(); i++) {
                    Movie item = new Movie();
                    item.setId(mMediaCategories.getJSONObject(i).getInt("id"));
                    item.setEnglish_name(mMediaCategories.getJSONObject(i).getString("englishName"));
                    item.setPersian_name(mMediaCategories.getJSONObject(i).getString("persianName"));
                    item.setYear(mMediaCategories.getJSONObject(i).getString("year"));
                    item.setImdb_rate(mMediaCategories.getJSONObject(i).getString("imdbRate"));
                    item.setPack(mMediaCategories.getJSONObject(i).getString("pack"));
                    item.setCover(mMediaCategories.getJSONObject(i).getString("cover"));
                    mSearchResults.add(item);
                }


                return mSearchResults;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Fetches the popular list and adds a recommendation row whose items wrap a Movie.
     */
    public class recommendMovieTask extends AsyncTask<Object, Object, List<MovieRecommend>> {
        @Override
        protected void onPostExecute(List<MovieRecommend> s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    PopularCardPresenter mTopRatedPresenter = new PopularCardPresenter(220, 210, false);
                    ArrayObjectAdapter mTopRatedMoviesAdapter = new ArrayObjectAdapter(mTopRatedPresenter);
                    IconHeaderItem header = new IconHeaderItem(currentRowNum, getResources().getString(R.string.persian_media_recommend), getResources().getString(R.string.english_media_recommend), R.drawable.popular);
                    mTopRatedMoviesAdapter.addAll(0, s);
                    rowsAdapter.add(new ListRow(header, mTopRatedMoviesAdapter));
                    currentRowNum++;
                    rowsAdapter.notifyAll();
                } catch (Exception e) {
                }
            }

        }

        @Override
        protected List<MovieRecommend> doInBackground(Object... voids) {
            try {
                List<MovieRecommend> mSearchResults = new ArrayList<>();
                // Popular endpoint under the same movies base, so load_Contents must have set
                // MOVIE_API_URL first.
                String mMovieQueryUrl = MOVIE_API_URL + "popular";
                String jsonData = new OkHttpClient().newCall(
                        new Request.Builder().url(mMovieQueryUrl).build())
                        .execute().body().string();
                JSONArray mMediaCategories = new JSONArray(jsonData);
                for (int i = 0; i < mMediaCategories.length(); i++) {
                    Movie movie = new Movie();
                    // The wrapper is built by its factory from the same JSON object; the nested
                    // Movie is put together below and attached with setmMovie.
                    MovieRecommend item = MovieRecommend.getMovieRecommendFromJson(mMediaCategories.getJSONObject(i));
                    // This endpoint identifies the movie by movie_id, unlike the other lists,
                    // which read id.
                    movie.setId(mMediaCategories.getJSONObject(i).getInt("movie_id"));
                    movie.setEnglish_name(mMediaCategories.getJSONObject(i).getString("englishName"));
                    movie.setPersian_name(mMediaCategories.getJSONObject(i).getString("persianName"));
                    movie.setYear(mMediaCategories.getJSONObject(i).getString("year"));
                    movie.setImdb_rate(mMediaCategories.getJSONObject(i).getString("imdbRate"));
                    movie.setPack(mMediaCategories.getJSONObject(i).getString("pack"));
                    movie.setHome_item(mMediaCategories.getJSONObject(i).getString("homeItem"));
                    movie.setCover(mMediaCategories.getJSONObject(i).getString("cover"));
                    item.setmMovie(movie);
                    mSearchResults.add(item);
                }
                return mSearchResults;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Loads the user's watch history into the already present history row and into movieHistories,
     * which the click listener searches.
     */
    public class historyMovieTask extends AsyncTask<String, Object, List<MovieHistory>> {
        @Override
        protected void onPostExecute(List<MovieHistory> s) {
            super.onPostExecute(s);
            if (s != null) {
                // Items go into the existing row adapter at index 0, ahead of anything already
                // there.
                historylistRowAdapter.addAll(0, s);
            }

        }

        @Override
        protected List<MovieHistory> doInBackground(String... strings) {
            try {
                String jsonData = new OkHttpClient().newCall(
                        new Request.Builder().url(strings[0]).build())
                        .execute().body().string();

                JSONArray mMediaCategories = new JSONArray(jsonData);
                for (int i = 0; i < mMediaCategories.length(); i++) {
                    Movie movie = new Movie();
                    // The wrapper keeps the history fields, such as the watched duration used on
                    // click; the movie fields are read into a separate Movie and attached.
                    MovieHistory item = MovieHistory.getMovieHidtoryFromJson(mMediaCategories.getJSONObject(i));
                    movie.setId(mMediaCategories.getJSONObject(i).getInt("id"));
                    movie.setEnglish_name(mMediaCategories.getJSONObject(i).getString("englishName"));
                    movie.setPersian_name(mMediaCategories.getJSONObject(i).getString("persianName"));
                    movie.setYear(mMediaCategories.getJSONObject(i).getString("year"));
                    movie.setImdb_rate(mMediaCategories.getJSONObject(i).getString("imdbRate"));
                    movie.setPack(mMediaCategories.getJSONObject(i).getString("pack"));
                    movie.setHome_item(mMediaCategories.getJSONObject(i).getString("homeItem"));
                    movie.setCover(mMediaCategories.getJSONObject(i).getString("cover"));
                    item.setmMovie(movie);
                    // Items are appended to the shared field, not to a local list. If parsing
                    // fails partway, the entries already added stay in movieHistories even though
                    // the task returns null and the row stays empty.
                    movieHistories.add(item);
                }
                return movieHistories;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Fetches all genres and turns each one into a Card in the genre row.
     */
    public class GenreTask extends AsyncTask<String, Object, List<Genre>> {
        @Override
        protected void onPostExecute(List<Genre> s) {
            super.onPostExecute(s);
            if (s != null) {
                for (Genre genre : s) {
                    Card item = new Card();
                    // The Persian name goes into the card title and the English name into the
                    // description; the click listener reverses this mapping to rebuild a Genre.
                    item.setId(genre.getId());
                    item.setImageUrl(genre.getImage());
                    item.setTitle(genre.getPname());
                    item.setDescription(genre.getEname());
                    genrelistRowAdapter.add(item);
                }

            }

        }

        @Override
        protected List<Genre> doInBackground(String... strings) {
            try {
                List<Genre> mResult = new ArrayList<>();
                String response = new OkHttpClient().newCall(
                        new Request.Builder().url(strings[0]).build())
                        .execute().body().string();

                JSONArray mMediaCategories = new JSONArray(response);
                for (int i = 0; i < mMediaCategories.length(); i++) {
                    Genre item = Genre.getGenreFromJsonObject(mMediaCategories.getJSONObject(i));
                    // Elements for which the factory returns null are skipped, so one bad element
                    // does not drop the whole list.
                    if (item != null)
                        mResult.add(item);
                }
                return mResult;
            } catch (Exception e) {
                return null;
            }
        }
    }


    private LinkedHashMap<String, List<String>> categoryHashMap = new LinkedHashMap<>();


    /**
     * Routes a click by item type: movies go to the player, an AppDetail launches its app, and a
     * genre card opens the grid.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Movie) {
                Movie selectedmovie = (Movie) item;
                Intent mPlayer = new Intent(getActivity(), MovieActivity.class);
                mPlayer.putExtra("SelectedMovie", selectedmovie);
                // Zero duration for a plain movie; history items pass their stored duration
                // instead.
                mPlayer.putExtra("SelectedMovieDuration", 0);
                getActivity().startActivity(mPlayer);
            } else if (item instanceof MovieHistory) {
                MovieHistory selectedmovie = (MovieHistory) item;
                Intent mPlayer = new Intent(getActivity(), MovieActivity.class);
                mPlayer.putExtra("SelectedMovie", selectedmovie.getmMovie());
                mPlayer.putExtra("SelectedMovieDuration", selectedmovie.getmDuration());
                getActivity().startActivity(mPlayer);
            } else if (item instanceof MovieRecommend) {
                // A recommended movie found in the loaded history by matching id opens with its
                // saved duration. Otherwise it starts at 0, and that is also the case when history
                // has not loaded or the user is not logged in.
                MovieRecommend mMovie = (MovieRecommend) item;
                // resume from the watch history when the recommended movie was already started
                for (MovieHistory movieHistory : movieHistories) {
                    if (movieHistory.getmMovie().getId() == mMovie.getmMovie().getId()) {
                        Intent mPlayer = new Intent(getActivity(), MovieActivity.class);
                        mPlayer.putExtra("SelectedMovie", movieHistory.getmMovie());
                        mPlayer.putExtra("SelectedMovieDuration", movieHistory.getmDuration());
                        getActivity().startActivity(mPlayer);
                        return;
                    }
                }
                Intent mPlayer = new Intent(getActivity(), MovieActivity.class);
                mPlayer.putExtra("SelectedMovie", mMovie.getmMovie());
                mPlayer.putExtra("SelectedMovieDuration", 0);
                getActivity().startActivity(mPlayer);
            } else if (item instanceof AppDetail) {
                AppDetail selected = (AppDetail) item;
                Context context = getActivity().getApplicationContext();
                // The launch intent comes from the package manager for the app's package name.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(selected.getPackageName().toString());
                getActivity().startActivity(intent);
            } else if (item instanceof Card) {
                // Rebuilds a Genre from the card fields set in GenreTask, with code fixed at 1,
                // and passes it to the grid screen.
                Genre genre = new Genre();
                Card card = (Card) item;
                genre.setPname(card.getTitle());
                genre.setEname(card.getDescription());
                genre.setImage(card.getImageUrl());
                genre.setId(card.getId());
                genre.setCode(1);
                Intent intent = new Intent(getActivity(), GridExampleActivity.class);
                intent.putExtra("selectedgenre", genre);
                startActivity(intent);

            }


        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts the update to mHandler instead of touching
     * views itself.
     */
    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads mBackgroundUri when the post runs, so it uses the latest selection.
                    updateBackground(mBackgroundUri);
                }
            });
        }
    }

    private void updateBackground(String uri) {
        // The screen size from prepareBackgroundManager is the target size for Glide, so the image
        // is decoded at display resolution.
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;
        if (!TextUtils.isEmpty(uri)) {
            Glide.with(getActivity())
                    .load(uri)
                    .into(new SimpleTarget<Drawable>(width, height) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // Alpha 44 out of 255 leaves the cover at about 17 percent opacity so
                            // the rows stay readable; the default image keeps full opacity.
                            resource.setAlpha(44);
                            mBackgroundManager.setDrawable(resource);
                        }
                    });
        } else {
            Glide.with(getActivity())
                    .asDrawable()
                    .load(getResources().getDrawable((R.drawable.bg_new))).into(new SimpleTarget<Drawable>(width, height) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    mBackgroundManager.setDrawable(resource);
                }
            });

        }
        // Cancelling the one-shot timer after its single run ends its thread; the next selection
        // creates a fresh Timer.
        mBackgroundTimer.cancel();
    }

    /**
     * Debounces selection: each call cancels the pending update and schedules a new one. For
     * example, focusing A at 0 ms and B at 300 ms cancels A's update, and B's cover loads at 800
     * ms.
     */
    private void startBackgroundTimer() {
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

}
