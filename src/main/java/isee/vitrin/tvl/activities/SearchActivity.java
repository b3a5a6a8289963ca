/*
 * Runs a text and voice search screen that queries two movie backends at once and shows each set
 * of results in its own horizontal list. Every change to the search field, and every final speech
 * result, goes through prepareSearchData. That method starts one SearchMovieTask against the
 * server stored in shared preferences and one PrepareFilimoMovieTask against the partnerUrl value
 * from Config. Each task fetches and parses JSON off the main thread and, on success, installs a
 * fresh adapter on its RecyclerView; on any failure it returns null and the list keeps what it
 * showed before. The microphone toggles a SpeechRecognizer whose callbacks come back to this
 * activity, and mIslistening tracks whether a session is running.
 */
package isee.vitrin.tvl.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.adapters.FilimoMovieAdapter;
import isee.vitrin.tvl.adapters.MovieAdapter;
import isee.vitrin.tvl.models.FilimoMovie;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.utils.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registers itself as the recognizer's listener, so the speech callbacks below run on this
 * activity and share its fields with the mic click handler.
 */
public class SearchActivity extends Activity implements RecognitionListener {
    /**
     * Key of the int extra read in onCreate; the three CATEGORY_ values are the numbers a caller
     * may put under it.
     */
    public static String CATEGORY = "selectedCategory";
    public static int CATEGORY_ALL = 2;
    public static int CATEGORY_FILIMO = 1;
    public static int CATEGORY_OWN = 0;
    private static final int RECOGNIZER_REQ_CODE = 1234;
    ImageView imageView;
    MovieAdapter movieAdapter;
    FilimoMovieAdapter movieAdapter_filimo;
    RecyclerView searchActivityRecyclerView;
    RecyclerView searchActivityRecyclerView_filimo;

    private String MOVIE_API_URL;
    EditText searchView;
    /**
     * Stays -1 only when the launching intent carries no extras at all; Bundle.getInt returns 0
     * when extras exist but lack the key.
     */
    int selectedcat=-1;

    private SpeechRecognizer mSpeechRecognizer;
    /**
     * True from a tap that starts listening until the stop that follows a second tap, end of
     * speech, an error or a result; decides whether the next mic tap starts or stops.
     */
    private boolean mIslistening;
    Movie movie;

    private Intent mSpeechRecognizerIntent;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchActivityRecyclerView = findViewById(R.id.recycler_view_search_activity);
        searchActivityRecyclerView_filimo =  findViewById(R.id.recycler_filino_view_search_activity);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            selectedcat = extra.getInt(SearchActivity.CATEGORY);

        }
        imageView = findViewById(R.id.id_mic);
        searchView = findViewById(R.id.item_search);

        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Requests recognition for the language tag "fa"; the calling-package extra identifies
        // this app to the recognition service.
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa");
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        mSpeechRecognizer.setRecognitionListener(this);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRecordAudioPermission();
            }
        });

        imageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Restores the idle frame when focus leaves the mic, replacing any level drawable
                // set while listening.
                if(!hasFocus)
                {
                    imageView.setBackground(getDrawable(R.drawable.frame));
                }
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every character typed or deleted, so each keystroke starts two network
                // requests; an emptied field is searched too.
                prepareSearchData(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Toggles listening on API 23 and above; below that the method does nothing. Without the
     * permission it only asks for it, so listening begins on a later tap once access has been
     * granted.
     */
    private void requestRecordAudioPermission() {
        //check API version, do nothing if API version < 23!
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            int permission = checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (permission == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);

            } else if (!mIslistening) {
                // Shows the lowest level frame at once, before any onRmsChanged callback arrives.
                imageView.setBackground(getDrawable(R.drawable.fill_frame_limit1));
                mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                mIslistening = true;
            }else
            {
                // A second tap while listening stops capture so the recognizer can deliver what it
                // heard so far, and returns the mic to its idle frame.
                mSpeechRecognizer.stopListening();
                imageView.setBackground(getDrawable(R.drawable.frame));
                mIslistening = false;
            }
        }
    }
    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer, which is created in onCreate and held for the life of the
        // activity.
        mSpeechRecognizer.destroy();
        super.onDestroy();
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float v) {
        // Maps the reported sound level onto five frame drawables in steps of 2; for example, 5.3
        // is not below 4 but is below 6, so limit3 is shown. At 10 or above no branch matches and
        // the previous frame stays.
        if(v<2)
            imageView.setBackground(getResources().getDrawable(R.drawable.fill_frame_limit1));
        else if(v<4)
            imageView.setBackground(getResources().getDrawable(R.drawable.fill_frame_limit2));
        else if( v< 6)
            imageView.setBackground(getResources().getDrawable(R.drawable.fill_frame_limit3));
        else if(v<8)
            imageView.setBackground(getResources().getDrawable(R.drawable.fill_frame_limit4));
        else if(v<10)
            imageView.setBackground(getResources().getDrawable(R.drawable.fill_frame_limit5));


    }

    @Override
    public void onBufferReceived(byte[] bytes) {
        Log.d("LOG_TAG", new String(bytes, StandardCharsets.UTF_8));

    }

    @Override
    public void onEndOfSpeech() {
        // Clears the flag so the next mic tap starts a new session instead of stopping one that
        // has already ended.
        if(mIslistening)
        {
            mSpeechRecognizer.stopListening();
            mIslistening = false;
        }
        imageView.setBackground(getDrawable(R.drawable.frame));
    }

    @Override
    public void onError(int i) {
        // Only the flag is reset here; the mic background is left as it was.
        if(mIslistening)
        {
            mSpeechRecognizer.stopListening();
            mIslistening = false;
        }

    }

    @Override
    public void onResults(Bundle bundle) {
        ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Takes the top-ranked hypothesis. setText also fires the TextWatcher, which starts a
        // search for the same text before the explicit call below.
        searchView.setText(matches.get(0));
        prepareSearchData(matches.get(0));
        imageView.setBackground(getDrawable(R.drawable.frame));

        if(mIslistening)
        {
            mSpeechRecognizer.stopListening();
            mIslistening = false;
        }

    }

    @Override
    public void onPartialResults(Bundle bundle) {

    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    /**
     * Searches the partner service; the results are parsed in the background and bound to the
     * second RecyclerView.
     */
    public class PrepareFilimoMovieTask extends AsyncTask<String, Object, List<FilimoMovie>> {

        @Override
        protected void onPostExecute(List<FilimoMovie> filimoMovies) {
            super.onPostExecute(filimoMovies);
            // Null means the request or the parsing failed, so the existing list stays on screen.
            if(filimoMovies != null)
            {
                // A new adapter and layout manager are created for each completed search,
                // replacing the previous list entirely.
                movieAdapter_filimo = new FilimoMovieAdapter(filimoMovies, SearchActivity.this);
                // use a linear layout manager
                searchActivityRecyclerView_filimo.setLayoutManager(new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.HORIZONTAL, false));
                searchActivityRecyclerView_filimo.setItemAnimator(new DefaultItemAnimator());
                searchActivityRecyclerView_filimo.setAdapter(movieAdapter_filimo);
            }
        }

        @Override
        protected List<FilimoMovie> doInBackground(String... strings) {
            try {
                String responseString;
                OkHttpClient okHttpClient = new OkHttpClient();

                // Restricts the client to HTTP/1.1 for this request.
                okHttpClient.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
                // The URL is the partnerUrl value from Config, or the built-in default, plus the
                // search path and the percent-encoded keyword; for example, "star wars" becomes
                // "star%20wars". The call runs synchronously because doInBackground is already on
                // a worker thread.
                responseString = okHttpClient.newCall(new Request.Builder().url(Config.read("partnerUrl", "https://www.filimo.com/api/fa/v1/") + "Partner/Tsco/search/text/"+Uri.encode(strings[0])).build()).execute().body().string();

                List<FilimoMovie> filimoMovies = new ArrayList<>();

                JSONObject object = new JSONObject(responseString);
                // Results are read from the "included" array of the top-level object; each element
                // carries an id and an "attributes" object holding the movie fields.
                JSONArray array = object.getJSONArray("included");

                FilimoMovie singleMovie;

                for(int i = 0; i< array.length(); i++)
                {
                    singleMovie = new FilimoMovie();

                    singleMovie.setId(((JSONObject) array.get(i)).getInt("id"));
                    // The (String) casts need string values in the JSON; a number, or a missing
                    // key, throws, and the catch below discards the whole list.
                    singleMovie.setMovie_uid((String) ((JSONObject)((JSONObject)array.get(i)).get("attributes")).get("uid"));
                    singleMovie.setMovieID(((JSONObject)((JSONObject)array.get(i)).get("attributes")).getInt("movie_id"));
                    singleMovie.setEnglishName((String) ((JSONObject)((JSONObject)array.get(i)).get("attributes")).get("movie_title_en"));
                    singleMovie.setPersianName((String) ((JSONObject)((JSONObject)array.get(i)).get("attributes")).get("movie_title"));
                    singleMovie.setYear((String) ((JSONObject)((JSONObject)array.get(i)).get("attributes")).get("pro_year"));
                    singleMovie.setImdbRate((String) ((JSONObject)((JSONObject)array.get(i)).get("attributes")).get("imdb_rate"));
                    // The small poster URL sits one level deeper, in the "pic" object inside
                    // attributes.
                    singleMovie.setHomeItem((String) ((JSONObject)((JSONObject)((JSONObject)array.get(i)).get("attributes")).get("pic")).get("movie_img_s"));
                    singleMovie.setCover(((JSONObject)((JSONObject)array.get(i)).get("attributes")).getString("cover"));

                    filimoMovies.add(singleMovie);
                }
                return filimoMovies;
            } catch (Exception e) {
                // Any failure, from network errors to an unexpected JSON shape, yields null rather
                // than a partial list.
                return null;
            }
        }
    }

    void prepareSearchData(String keyword){
        // Reads the stored server base, or the built-in default when none has been saved.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
        String MOVIE_BASE_URL = sp.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");
        MOVIE_API_URL = MOVIE_BASE_URL + "movies" + "/" + "all";
        // Both tasks run independently; neither waits for nor cancels the other, or any search
        // started earlier.
        new SearchMovieTask().execute(keyword);

        new PrepareFilimoMovieTask().execute(keyword);
    }

    /**
     * Searches the server taken from shared preferences and binds its results to the first
     * RecyclerView.
     */
    public class SearchMovieTask extends AsyncTask<String, Object, List<Movie>> {

        @Override
        protected void onPostExecute(List<Movie> movies) {
            if(movies != null)
            {
                movieAdapter = new MovieAdapter(movies, SearchActivity.this);
                // use a linear layout manager
                searchActivityRecyclerView.setLayoutManager(new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.HORIZONTAL, false));
                searchActivityRecyclerView.setItemAnimator(new DefaultItemAnimator());
                searchActivityRecyclerView.setAdapter(movieAdapter);
            }
        }

        @Override
        protected List<Movie> doInBackground(String... strings) {
            try {
                SharedPreferences sp = getSharedPreferences("serverCenterBox", MODE_PRIVATE);
                String MOVIE_BASE_URL = sp.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");

                if(MOVIE_BASE_URL == null){
                    return null;
                }
                String responseString;
                OkHttpClient okHttpClient = new OkHttpClient();
                // The request path is the base plus "movies/searchTsco/" plus the encoded keyword,
                // so a stored base must end with a slash for the two parts to join correctly.
                responseString = okHttpClient.newCall(new Request.Builder().url(MOVIE_BASE_URL +"movies"+"/searchTsco/"+Uri.encode(strings[0])).build()).execute().body().string();

                List<Movie> movies = new ArrayList<>();

                // This endpoint answers with a bare JSON array, unlike the partner response, which
                // wraps its results in an object.
                JSONArray array = new JSONArray(responseString);

                Movie singleMovie;

                for(int i = 0; i< array.length(); i++)
                {
                    singleMovie = new Movie();

                    singleMovie.setId(array.getJSONObject(i).getInt("id"));
                    singleMovie.setEnglish_name(array.getJSONObject(i).getString("englishName"));
                    singleMovie.setPersian_name(array.getJSONObject(i).getString("persianName"));
                    singleMovie.setYear(array.getJSONObject(i).getString("year"));
                    singleMovie.setImdb_rate(array.getJSONObject(i).getString("imdbRate"));
                    singleMovie.setHome_item(array.getJSONObject(i).getString("homeItem"));
                    singleMovie.setPack(array.getJSONObject(i).getString("pack"));
                    // Age is read as an int, while the other fields use getString, which also
                    // converts numeric values to text.
                    singleMovie.setAge(array.getJSONObject(i).getInt("age"));
                    singleMovie.setCover(array.getJSONObject(i).getString("cover"));
                    singleMovie.setStatus(array.getJSONObject(i).getString("status"));


                    movies.add(singleMovie);
                }
                return movies;
            } catch (Exception e) {
                // Network or parse errors return null, which onPostExecute treats as leaving the
                // current list unchanged.
                return null;
            }
        }
    }

}
