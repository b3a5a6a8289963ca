/*
 * Player screen that keeps the display on and creates a MovieController for the configured server.
 * When the activity stops with a movie and a duration set, it sends a watch log for the current
 * user. It also saves the minutes in the "movie_duration" preferences, keyed by the movie's
 * English name. playCounter holds the playlist position, which nextTrack either advances by one or
 * draws at random.
 */
package isee.vitrin.tvl.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.controllers.MovieController;
import isee.vitrin.tvl.models.Episode;
import isee.vitrin.tvl.models.Event;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.models.User;
import isee.vitrin.tvl.utils.Utils;

import java.util.List;

public class PlayerActivity extends AppCompatActivity {

    private Movie currentMovie;
    private User currentUser;
    private Event currentEvent;

    private TextView player_title;
    private Integer episodeIndex;
    private Boolean IsSeries;
    private List<Episode> episodeList;
    private List<Episode> episodeList_arranged;
    private Integer currentVideoDuration_min;
    private int playCounter;

    private MovieController movieController;
    public String user;
    public ProgressBar progressBar;

    private String TAG = "TAG";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Keeps the screen from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String serverIP = getApplicationContext()
                .getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE)
                .getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");
        movieController = new MovieController(this, serverIP);


        // Position in the episode list, reset to the first entry each time the activity is
        // created.
        playCounter = 0;
        episodeList = null;

        if (getIntent().getExtras() != null) {
            if (Boolean.TRUE.equals(IsSeries)) {
            }
        }
    }



    private void UpdateView() {

        player_title.setVisibility(View.INVISIBLE);

    }


    private void CreatePlayList(List<Episode> episodeList, Integer episodeIndex) {

    }


    /**
     * In sequential mode it adds one to playCounter. In random mode it draws uniformly from 0 to
     * size−1: with 5 episodes finish is 4, and Math.random()*5 truncates to 0–4. Random mode needs
     * a non-null episodeList.
     */
    private void nextTrack(boolean isRandom) {

        int start = 0;
        int finish = 0;

        if (!isRandom) {
            playCounter = playCounter + 1;
        } else {
            finish = episodeList.size() - 1;
            playCounter = (int) (0 + (Math.random() * (finish - start + 1)));

        }
    }





    /**
     * Both values are required, because the log and the stored preference each use the movie and
     * the duration.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (currentMovie != null && currentVideoDuration_min != null)
        {
            setMovieLog(currentVideoDuration_min);

            Utils.writePreferences(this, "movie_duration", currentMovie.getEnglish_name(), String.valueOf(currentVideoDuration_min));
        }
    }


    /**
     * Skips the server log when no user is known, leaving only the local preference write in
     * onStop.
     */
    public void setMovieLog(Integer duration_min){
        if(this.currentUser != null){
            movieController.MovieWatchLog(currentMovie.getId(),currentUser.getId(),duration_min);
        }
    }


    private void LoadSubtitle(Movie currentMovie) {

    }


    private void prepareMoviePosition(Movie currentMovie) {

    }


    /**
     * Created during activity construction on the main thread, so this Handler uses the main
     * looper and each run of the runnable touches views safely.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mTimerTick = new Runnable() {
        @Override
        public void run() {
            UpdateView();
        }
    };


    public void OnClick_LayoutPlayer(View view) {
    }


}
