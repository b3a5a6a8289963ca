/*
 * Shows a Leanback browse screen of movie rows fetched from a partner API and opens picked movies
 * in an external app. PrepareFilimoMovieTask downloads the list, fills jsonObject and the movies
 * lookup list from the "included" array, then starts one getRowMovieTask per non-empty "data"
 * entry. Each of those builds an icon-headed row and appends it to rowsAdapter, so rows appear in
 * the order their tasks finish. The progress dialog opens before the download and is hidden by a
 * finished row or by a failure. Selecting a card restarts a 500 ms timer that then replaces the
 * background; clicking a card checks a stored login flag first.
 */
package isee.vitrin.tvl.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.squareup.okhttp.Response;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.activities.FilimoSearchActivity;
import isee.vitrin.tvl.adapters.IconHeaderItem;
import isee.vitrin.tvl.adapters.IconHeaderItemPresenter;
import isee.vitrin.tvl.cards.presenters.CardPresenter;
import isee.vitrin.tvl.cards.presenters.MyListRowPresnter;
import isee.vitrin.tvl.dialogs.PlayMovieAlert_Dialog;
import isee.vitrin.tvl.models.FilimoMovie;
import isee.vitrin.tvl.models.Genre;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.utils.Config;
import isee.vitrin.tvl.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherMediaFragment extends BrowseFragment {
    private static final String TAG = "MediaFragment";
    /**
     * rowsAdapter holds all rows and is built with MyListRowPresnter in onActivityCreated. Each
     * finished row task replaces Filimo1listRowAdapter with that row's card adapter, so the field
     * keeps only the latest row's cards.
     */
    private ArrayObjectAdapter rowsAdapter,Filimo1listRowAdapter,Filimo2listRowAdapter,Filimo3listRowAdapter;
    private BackgroundManager mBackgroundManager;
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private Timer mBackgroundTimer;
    private static final int BACKGROUND_UPDATE_DELAY = 500;
    private String MOVIE_API_URL;
    /**
     * Parsed response of the movie-list request, written by PrepareFilimoMovieTask before it
     * starts any row task; row tasks then read its "data" array by index.
     */
    private JSONObject jsonObject = null;
    private Integer currentRowNum = 0;
    private ProgressDialog mProgressDialog;
    List<Genre> genreList = new ArrayList<>();
    /**
     * Created with the default constructor, so it posts to the looper of the thread that built the
     * fragment; the timer task and the failure path use it to get back onto that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Cover URI of the last selected Movie item, or empty; empty makes updateBackground fall back
     * to the bundled background.
     */
    private String mBackgroundUri = "";
    /**
     * Lookup list filled from the response's "included" array; row tasks match movie ids against
     * it. It is never cleared, so a second load would append to it.
     */
    List<FilimoMovie> movies = new ArrayList<>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);
        prepareBackgroundManager();
        setupUIElements();
        // rowsAdapter must exist before loadRows, because loadFilimoMovies sets it as the adapter
        // at once and row tasks append to it.
        MyListRowPresnter listRowPresenter = new MyListRowPresnter();
        rowsAdapter = new ArrayObjectAdapter(listRowPresenter);
        loadRows();
        setupEventListeners();
        // On this first run mBackgroundUri is still empty, so after 500 ms the bundled bg_new
        // background is shown.
        startBackgroundTimer();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps its pending background update from running after destruction;
        // a runnable already posted to mHandler can still run.
        if (mBackgroundTimer != null) {
            Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }
    }

    private void loadRows() {
        currentRowNum = 0;
        loadFilimoMovies();
    }


    private void prepareBackgroundManager() {
        // Attaches the BackgroundManager to the activity window; updateBackground later sets its
        // drawable.
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mDefaultBackground = ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale("fa_IR"));
        configuration.setLayoutDirection(new Locale("fa_IR"));
        int direction = configuration.getLayoutDirection();
    }

    private void setupUIElements() {
        setHeadersState(BrowseFragment.HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        setBrandColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.Transparent));
        setSearchAffordanceColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.search_color));

        // Every header, whatever its item, gets a new IconHeaderItemPresenter, which draws the
        // IconHeaderItem built for each row.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return new IconHeaderItemPresenter();
            }
        });

        // Only configured here; PrepareFilimoMovieTask shows it, and a row result or a failure
        // hides it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(getResources().getString(R.string.genre_loading));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    private void setupEventListeners() {
        setOnSearchClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FilimoSearchActivity.class);
                getActivity().startActivity(intent);
            }
        });

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }


    private void updateBackground(String uri) {
        // A non-empty cover URI is loaded at 600x800 and dimmed to alpha 44 of 255 before becoming
        // the background; an empty or null URI loads the bundled bg_new drawable at full opacity.
        if (!TextUtils.isEmpty(uri)) {
            Glide.with(getActivity())
                    .load(uri)
                    .into(new SimpleTarget<Drawable>(600, 800) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            resource.setAlpha(44);
                            mBackgroundManager.setDrawable(resource);
                        }
                    });
        } else {
            Glide.with(getActivity())
                    .asDrawable()
                    .load(getResources().getDrawable(R.drawable.bg_new))
                    .into(new SimpleTarget<Drawable>(600, 800) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                            mBackgroundManager.setDrawable(resource);
                        }
                    });
        }
        // The one-shot timer has already fired by now, and cancelling it ends its thread;
        // startBackgroundTimer makes a new one on the next selection.
        mBackgroundTimer.cancel();
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only FilimoMovie cards react to clicks; any other item is ignored.
            if (item instanceof FilimoMovie) {
                // Login state is the boolean "login" in the private "UserLoginState" preferences,
                // false when absent.
                SharedPreferences preferences = getActivity().getSharedPreferences("UserLoginState", Context.MODE_PRIVATE);
                boolean login = preferences.getBoolean("login", false);
                if (login) {
                    // This opens the movie's uid URL in the named external package; if no activity
                    // there handles it, a toast tells so.
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("https://m.filimo.com/m/" + ((FilimoMovie) item).getMovie_uid()))
                                .setPackage("com.sabaidea.filimo.tv"));
                        // Logging uses the numeric movie_id from the response, not the uid used in
                        // the link, and runs only if startActivity did not throw.
                        new Utils(getActivity()).setFilimoLog(((FilimoMovie) item).getMovieID());
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "com.sabaidea.filimo.tv : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Without login, a title-less PlayMovieAlert_Dialog is shown instead of
                    // opening the movie.
                    PlayMovieAlert_Dialog alertDialog = new PlayMovieAlert_Dialog();
                    alertDialog.setContext(getActivity());
                    alertDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    alertDialog.show(getActivity().getFragmentManager(), "");
                }
            }
        }
    }


    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            // Reset first so that a non-Movie item, or null when the selection clears, falls back
            // to the default background.
            mBackgroundUri = "";
            if (item instanceof Movie) {
                mBackgroundUri = ((Movie) item).getCover();
            }
            // Every selection restarts the delay, so the background changes only after 500 ms
            // without a new selection; selecting three cards 200 ms apart updates it once, 500 ms
            // after the third.
            startBackgroundTimer();
        }
    }

    private void startBackgroundTimer() {
        // Cancelling the previous timer drops its pending task; the new Timer runs a single
        // UpdateBackgroundTask after BACKGROUND_UPDATE_DELAY ms.
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    private class UpdateBackgroundTask extends TimerTask {
        @Override
        public void run() {
            // run() executes on the Timer's thread, so Glide and BackgroundManager are driven from
            // mHandler's thread instead; mBackgroundUri is read when the posted runnable runs, not
            // when the timer fired.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateBackground(mBackgroundUri);
                }
            });
        }
    }


    private void loadFilimoMovies() {
        // The empty rowsAdapter is shown at once; rows are appended as their tasks finish.
        setAdapter(rowsAdapter);
        // The base URL comes from Config key "partnerUrl" with a built-in default, and the list
        // path is appended directly, so a stored value must end with a slash.
        MOVIE_API_URL = Config.read("partnerUrl", "https://www.filimo.com/api/fa/v1/") + "movie/movie/list/tagid/tsco";
        new PrepareFilimoMovieTask().execute();
    }

    /**
     * The genre URL is the stored "serverCenterKey" from the "serverCenterBox" preferences, or a
     * default, with "genres/all" appended; GenreTask fills genreList when the request succeeds.
     */
    void prepareGenres() {
        SharedPreferences preferences = getActivity().getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE);
        String serverCenterAddress = preferences.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");
        String genreAddress = serverCenterAddress + "genres/all";
        new GenreTask().execute(genreAddress);
    }

    /**
     * Builds one row from entry integers[0] of jsonObject's "data": a two-item title list
     * [link_text, link_key] and the movies whose ids appear in relationships.movies.data, in that
     * order. The result is a one-entry map from title to movies; any exception, such as a bad
     * index or a missing key, yields null and no row.
     */
    public class getRowMovieTask extends AsyncTask<Integer, Object, HashMap<List<String>, List<FilimoMovie>>> {

        @Override
        protected HashMap<List<String>, List<FilimoMovie>> doInBackground(Integer... integers) {
            try {
                HashMap<List<String>, List<FilimoMovie>> rowMap = new HashMap<>();
                List<FilimoMovie> moviesList = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("data");

                JSONObject rowObject = (JSONObject) dataArray.get(integers[0]);
                JSONObject rowRelationships = (JSONObject) rowObject.get("relationships");
                JSONObject rowMovies = (JSONObject) rowRelationships.get("movies");
                JSONArray rowMovieIds = rowMovies.getJSONArray("data");
                List<String> rowTitle = new ArrayList<>();
                rowTitle.add(((JSONObject) ((JSONObject) dataArray.get(integers[0])).get("attributes")).getString("link_text"));
                rowTitle.add(((JSONObject) ((JSONObject) dataArray.get(integers[0])).get("attributes")).getString("link_key"));

                // Ids with no match in movies are skipped, so a row can end up with fewer cards
                // than ids, or with none.
                for (int i = 0; i < rowMovieIds.length(); i++) {
                    FilimoMovie movie = getMovie(rowMovieIds.getJSONObject(i).getInt("id"));
                    if (movie != null)
                        moviesList.add(movie);
                }
                rowMap.put(rowTitle, moviesList);
                return rowMap;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(HashMap<List<String>, List<FilimoMovie>> ListListHashMap) {
            super.onPostExecute(ListListHashMap);
            // A null result adds no row and leaves the dialog as it was.
            if (ListListHashMap != null) {
                mProgressDialog.hide();
                // The map has exactly one entry, so element 0 of its key set and of its values is
                // that row's title list and movie list.
                List<String> keyList = ListListHashMap.keySet().toArray(new List[1])[0];
                // The header is link_text with a fixed word removed and the subtitle is link_key
                // with "Free" removed; the icon is chosen from the cleaned header text.
                String headerText = keyList.get(0).replace("رایگان", "");
                String headerSubText = keyList.get(1).replace("Free", "");
                List<FilimoMovie> filimoMovies = new ArrayList<>();
                final Drawable headerIcon = findGenreIcon(headerText);
                filimoMovies = ListListHashMap.values().toArray(new List[1])[0];
                final IconHeaderItem header = new IconHeaderItem(0, headerText, headerSubText, headerIcon);
                // Cards are 165x220, and every header uses id 0.
                CardPresenter headerPresenter = new CardPresenter(165, 220, false);
                Filimo1listRowAdapter = new ArrayObjectAdapter(headerPresenter);
                if (filimoMovies != null)
                    Filimo1listRowAdapter.addAll(0, filimoMovies);
                ListRow row = new ListRow(header, Filimo1listRowAdapter);
                rowsAdapter.add(row);
                setAdapter(rowsAdapter);
            }
        }

        /**
         * Linear search of movies by id; the first match wins, and no match gives null.
         */
        private FilimoMovie getMovie(int id) {
            try {
                for (FilimoMovie movie : movies) {
                    if (movie.getId() == id)
                        return movie;
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Downloads and parses the movie list on a background thread, then starts one getRowMovieTask
     * per row. onPreExecute shows the progress dialog on the UI thread before the download starts.
     */
    public class PrepareFilimoMovieTask extends AsyncTask<Object, Object, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Object[] objects) {
            try {

                // This client uses a 10 second read timeout. A failure anywhere in the request or
                // the parsing leaves the screen with just the empty rows adapter.
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient().newBuilder().readTimeout(10, TimeUnit.SECONDS).build();
                okhttp3.Request request = new okhttp3.Request.Builder().url(MOVIE_API_URL).build();
                okhttp3.Response response = client.newCall(request).execute();
                String resp = response.body().string();
                // Stored in the field so that the row tasks started below can read rows by index.
                jsonObject = new JSONObject(resp);

                JSONArray array = jsonObject.getJSONArray("included");

                // Entry 1 of "data" is read here, so a response with fewer than two data entries
                // throws and takes the failure branch.
                JSONObject dataObject = jsonObject.getJSONArray("data").getJSONObject(1);
                JSONObject relationships = dataObject.getJSONObject("relationships");
                JSONObject movies_ = relationships.getJSONObject("movies");
                JSONArray dataArray_ = movies_.getJSONArray("data");

                // Each included item needs id and the attributes uid, movie_id, movie_title_en,
                // movie_title, pro_year, imdb_rate, pic.movie_img_s and cover. One missing or
                // wrongly typed field throws, stops the whole load and leaves movies partly
                // filled.
                for (int i = 0; i < array.length(); i++) {
                    FilimoMovie movie = new FilimoMovie();
                    movie.setId(((JSONObject) array.get(i)).getInt("id"));
                    movie.setMovie_uid((String) ((JSONObject) ((JSONObject) array.get(i)).get("attributes")).get("uid"));
                    movie.setMovieID(((JSONObject) ((JSONObject) array.get(i)).get("attributes")).getInt("movie_id"));
                    movie.setEnglishName((String) ((JSONObject) ((JSONObject) array.get(i)).get("attributes")).get("movie_title_en"));
                    movie.setPersianName((String) ((JSONObject) ((JSONObject) array.get(i)).get("attributes")).get("movie_title"));
                    movie.setYear((String) ((JSONObject) ((JSONObject) array.get(i)).get("attributes")).get("pro_year"));
                    movie.setImdbRate((String) ((JSONObject) ((JSONObject) array.get(i)).get("attributes")).get("imdb_rate"));
                    movie.setHomeItem((String) ((JSONObject) ((JSONObject) ((JSONObject) array.get(i)).get("attributes")).get("pic")).get("movie_img_s"));
                    movie.setCover(((JSONObject) ((JSONObject) array.get(i)).get("attributes")).getString("cover"));
                    movies.add(movie);
                }

                JSONArray dataArray = jsonObject.getJSONArray("data");

                // Rows with an empty movie list get no task; for example, data entries holding 3,
                // 0 and 5 movie ids start tasks for indices 0 and 2 only.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject relationshipsObject = (JSONObject) ((JSONObject) dataArray.get(i)).get("relationships");
                    JSONObject moviesObject = (JSONObject) relationshipsObject.get("movies");
                    JSONArray moviesData = moviesObject.getJSONArray("data");
                    if (moviesData.length() > 0)
                        new getRowMovieTask().execute(i);
                }
            } catch (Exception e) {
                // no row will come to hide the dialog: it is hidden here and the failure told
                mHandler.post(() -> {
                    mProgressDialog.hide();
                    // The toast takes its context from the progress dialog.
                    Toast.makeText(mProgressDialog.getContext(), R.string.NetworkError, Toast.LENGTH_SHORT).show();
                });
            }
            return null;
        }
    }

    /**
     * Fetches a JSON array of genres with the com.squareup OkHttp client and keeps the non-null
     * results of Genre.getGenreFromJsonObject, returning null on any exception. On success
     * onPostExecute appends them to genreList without removing earlier entries, so two runs add
     * the genres twice.
     */
    public class GenreTask extends AsyncTask<String, Object, List<Genre>> {

        @Override
        protected List<Genre> doInBackground(String[] genreURL) {
            try {
                List<Genre> genres = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(genreURL[0]).build();
                Response response = client.newCall(request).execute();
                String genresJson = response.body().string();
                JSONArray genreJsonArray = new JSONArray(genresJson);
                for (int i = 0; i < genreJsonArray.length(); i++) {
                    Genre genre = Genre.getGenreFromJsonObject(genreJsonArray.getJSONObject(i));
                    if (genre != null)
                        genres.add(genre);
                }
                return genres;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Genre> genres) {
            super.onPostExecute(genres);
            if (genres != null) {
                genreList.addAll(genres);
            }
        }
    }

    /**
     * Picks an icon by the first keyword found in the title, tested in the fixed order below, so a
     * title containing both the first and second keywords gets the first icon; a title with no
     * keyword gets the channel icon.
     */
    public Drawable findGenreIcon(String rowTitle) {
        if (rowTitle.contains("ایرانی"))
            return getResources().getDrawable(R.drawable.iranigenre);
        else if (rowTitle.contains("اکشن"))
            return getResources().getDrawable(R.drawable.actiongenre);
        else if (rowTitle.contains("انیمیشن"))
            return getResources().getDrawable(R.drawable.animationgenre);
        else if (rowTitle.contains("کمدی"))
            return getResources().getDrawable(R.drawable.comedygenre);
        else if (rowTitle.contains("عاشقانه"))
            return getResources().getDrawable(R.drawable.romanticgenre);
        else if (rowTitle.contains("وحشت"))
            return getResources().getDrawable(R.drawable.horrorgenre);
        else if (rowTitle.contains("علمی تخیلی"))
            return getResources().getDrawable(R.drawable.sci_figenre);
        else if (rowTitle.contains("مستند"))
            return getResources().getDrawable(R.drawable.documentarygenre);
        else
            return getResources().getDrawable(R.drawable.filimo_channel);
    }

    /**
     * Opens a plain URLConnection to url[0], decodes the stream into a Bitmap and wraps it in a
     * BitmapDrawable; any exception is printed and gives null.
     */
    private class getDrawablefromUrlTask extends AsyncTask<String, Object, Drawable> {

        @Override
        protected Drawable doInBackground(String... url) {
            Bitmap bm = null;
            try {
                URL aURL = new URL(url[0]);
                URLConnection conn = aURL.openConnection();
                InputStream is = conn.getInputStream();
                bm = BitmapFactory.decodeStream(is);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bm);
                return bitmapDrawable;
            } catch (NetworkOnMainThreadException networkOnMainThreadException) {
                System.out.println(networkOnMainThreadException);
                return null;
            } catch (Exception e) {
                System.out.println(e);
                return null;
            }
        }
    }


}
