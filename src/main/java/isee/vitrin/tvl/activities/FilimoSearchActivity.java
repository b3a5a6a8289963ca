/*
 * Searches a remote movie catalogue as the user types or speaks and shows the hits in a horizontal
 * list. Each text change in searchView, and each speech result, calls prepareSearchData, which
 * starts a new PrepareFilimoMovieTask. That task builds a URL from a server base stored in shared
 * preferences, fetches a JSON array over HTTP and maps each element to a Movie. Back on the UI
 * thread, it replaces the RecyclerView adapter. The mic button toggles a SpeechRecognizer set to
 * Persian, with mIslistening tracking the state, and volume callbacks step the mic background
 * through five levels.
 */
package isee.vitrin.tvl.activities;

import static android.Manifest.permission.RECORD_AUDIO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.adapters.MovieAdapter;
import isee.vitrin.tvl.models.Movie;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FilimoSearchActivity extends Activity implements RecognitionListener {

    Movie movie;
    MovieAdapter movieAdapter;
    /**
     * Set true by the mic toggle when listening starts, and cleared by the toggle, onError and
     * onResults. It decides whether the next mic click starts or stops listening.
     */
    private boolean mIslistening;
    /**
     * Matched only in onActivityResult, which handles speech results returned through an activity
     * result rather than through the recognizer callbacks.
     */
    private static final int RECOGNIZER_REQ_CODE = 1234;
    EditText searchView;
    private Intent mSpeechRecognizerIntent;
    private SpeechRecognizer mSpeechRecognizer;
    ImageView imageView;
    MovieAdapter movieAdapter_filimo;
    RecyclerView searchActivityRecyclerView_filimo;
    private String MOVIE_API_URL;

    int selectedcat = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here lets Calligraphy apply its fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filimo_search);
        searchActivityRecyclerView_filimo = findViewById(R.id.recycler_filino_view_search_activity);
        searchView = findViewById(R.id.item_search);

        imageView = findViewById(R.id.id_mic);
        // Created once per activity and released in onDestroy; this activity receives all of its
        // callbacks.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);

        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // "fa" asks the recognizer for Persian results.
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
                // Only losing focus restores the plain frame; gaining focus leaves whatever
                // background the listening state set.
                if (!hasFocus)
                    imageView.setBackground(getDrawable(R.drawable.frame));
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke starts its own request. Each finished task replaces the adapter,
                // so the list shows whichever request completed last.
                prepareSearchData(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void requestRecordAudioPermission() {
        // On versions before Android M neither branch runs, so a mic click does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkCallingOrSelfPermission(RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                // Listening does not start on this tap; a later tap, after permission is granted,
                // starts it.
                requestPermissions(new String[]{RECORD_AUDIO}, 101);
            } else {

                // A first tap starts listening and shows the lowest level frame; a second tap
                // stops it and restores the plain frame.
                if (!mIslistening) {
                    imageView.setBackground(getDrawable(R.drawable.fill_frame_limit1));
                    mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                    mIslistening = true;
                } else {
                    mSpeechRecognizer.stopListening();
                    imageView.setBackground(getDrawable(R.drawable.frame));
                    mIslistening = false;
                }
            }
        }
    }

    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    protected void onDestroy() {
        // The recognizer is released before the activity is torn down.
        mSpeechRecognizer.destroy();
        super.onDestroy();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // These thresholds map the volume to frames: below 2 gives limit1, below 4 limit2, below 6
        // limit3, below 8 limit4 and below 10 limit5. A level of 5.3 picks limit3, and at 10 or
        // above the background is left unchanged.
        float min = 2.0f;
        float medi = 4.0f;
        float high = 6.0f;
        float max = 8.0f;
        float maxx = 10.0f;
        if (rmsdB < min)
            imageView.setBackground(getResources().getDrawable(R.drawable.fill_frame_limit1));
        else if (rmsdB < medi)
            imageView.setBackground(getResources().getDrawable(R.drawable.fill_frame_limit2));
        else if (rmsdB < high)
            imageView.setBackground(getResources().getDrawable(R.drawable.fill_frame_limit3));
        else if (rmsdB < max)
            imageView.setBackground(getResources().getDrawable(R.drawable.fill_frame_limit4));
        else if (rmsdB < maxx)
            imageView.setBackground(getResources().getDrawable(R.drawable.fill_frame_limit5));
    }

    @Override
    public void onEndOfSpeech() {
        Log.d("", "");
        imageView.setBackground(getDrawable(R.drawable.frame));
    }

    @Override
    public void onError(int error) {
        // Clearing the flag makes the next mic click start listening again instead of stopping.
        if (mIslistening) {
            mSpeechRecognizer.stopListening();
            mIslistening = false;
        }
    }

    @Override
    public void onResults(Bundle results) {
        // Only the first entry, the recognizer's top match, is used for both the field text and
        // the search.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // setText also fires the text watcher, so this line starts a search on its own before the
        // explicit call below starts another.
        searchView.setText(matches.get(0));
        prepareSearchData(matches.get(0));
        imageView.setBackground(getDrawable(R.drawable.frame));
        if (mIslistening) {
            mSpeechRecognizer.stopListening();
            mIslistening = false;
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    void prepareSearchData(String term) {
        new PrepareFilimoMovieTask().execute(term);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and RESULT_OK must match; any other result is ignored.
        if (requestCode == RECOGNIZER_REQ_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String voice_query = results.get(0);

            searchView.setText(voice_query);
            prepareSearchData(voice_query);
        }
    }

    public class PrepareFilimoMovieTask extends AsyncTask<String, Object, List<Movie>> {
        @Override
        protected void onPostExecute(List<Movie> movieList) {
            super.onPostExecute(movieList);
            // Null means the fetch or parse failed, so the current list stays. An empty list still
            // installs an empty adapter, which clears the shown results.
            if (movieList != null) {
                movieAdapter_filimo = new MovieAdapter(movieList, FilimoSearchActivity.this);
                // The layout manager and animator are rebuilt together with the adapter on every
                // completed search.
                searchActivityRecyclerView_filimo.setLayoutManager(new LinearLayoutManager(FilimoSearchActivity.this, LinearLayoutManager.HORIZONTAL, false));
                searchActivityRecyclerView_filimo.setItemAnimator(new DefaultItemAnimator());
                searchActivityRecyclerView_filimo.setAdapter(movieAdapter_filimo);
            }
        }

        @Override
        protected List<Movie> doInBackground(String... term) {
            try {
                SharedPreferences sharedPrefs = getSharedPreferences("serverCenterBox", MODE_PRIVATE);
                // When the key is unset, a built-in default base URL is used.
                String servername = sharedPrefs.getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");
                if (servername == null) {
                    return null;
                }
                // The term is appended to the path as is, so the stored base must end with "/" for
                // the path to join correctly.
                String movieApiUrl = servername + "movies/searchFilimo/" + term[0];

                List<Movie> movieList = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder().url(movieApiUrl).build();
                Response response = client.newCall(request).execute();
                String result = response.body().string();
                // The whole body is read into a string and must be a top-level JSON array; each
                // element carries an id and an "attributes" object.
                JSONArray array = new JSONArray(result);
                Movie movie;
                for (int index = 0; index < array.length(); index++) {
                    movie = new Movie();
                    movie.setId(((JSONObject) array.get(index)).getInt("id"));
                    // The "uid" attribute is stored in the Movie's type field.
                    movie.setType(((String) ((JSONObject) ((JSONObject) array.get(index)).get("attributes")).get("uid")));
                    movie.setEnglish_name(((String) ((JSONObject) ((JSONObject) array.get(index)).get("attributes")).get("movie_title_en")));
                    // Strip the "free" prefix from the Persian title
                    movie.setPersian_name(((String) ((JSONObject) ((JSONObject) array.get(index)).get("attributes")).get("movie_title")).replace("رایگان -", ""));
                    movie.setYear(((String) ((JSONObject) ((JSONObject) array.get(index)).get("attributes")).get("pro_year")));
                    movie.setImdb_rate(((String) ((JSONObject) ((JSONObject) array.get(index)).get("attributes")).get("imdb_rate")));
                    // The nested "pic" object supplies the small image, movie_img_s, as the home
                    // item and the big image, movie_img_b, as the cover.
                    movie.setHome_item(((String) ((JSONObject) ((JSONObject) ((JSONObject) array.get(index)).get("attributes")).get("pic")).get("movie_img_s")));
                    movie.setCover(((String) ((JSONObject) ((JSONObject) ((JSONObject) array.get(index)).get("attributes")).get("pic")).get("movie_img_b")));
                    movieList.add(movie);
                }
                return movieList;
            } catch (Exception e) {
                return null;
            }
        }
    }

}
