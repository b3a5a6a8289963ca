/*
 * Runs MovieActivity under Robolectric against a stub backend that setUp starts before each test
 * and tearDown stops after it, so every test sees fresh stub data. Each test opens the screen from
 * an intent and checks what it shows: titles, rates, the play button, and which adapter fills the
 * recommender list. Clicks then move the same screen from a film to a recommendation, or from a
 * series to its seasons and episodes and back. Tests that change the stub data or the shared
 * preferences do so before opening the screen, because the screen reads them when it loads.
 */
package isee.vitrin.tvl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import isee.vitrin.tvl.Backend;
import isee.vitrin.tvl.R;
import isee.vitrin.tvl.adapters.EpisodeAdapter;
import isee.vitrin.tvl.adapters.MovieAdapter;
import isee.vitrin.tvl.adapters.SeasonAdapter;
import isee.vitrin.tvl.models.Episode;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.models.User;
import isee.vitrin.tvl.stub.BackendServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MovieScreenTest {
    /**
     * The Robolectric application, used to build intents and to write the shared preferences the
     * screen reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new stub per test, so the like votes, watch logs and data edits made by one test do
        // not carry into the next.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop(server);
    }

    /** Opens the movie screen with only the movie's id, as the rows pass it. */
    private MovieActivity open(int id) {
        Movie key = new Movie();
        key.setId(id);
        // The Movie carries only its id, so every title, year and rate the tests check must come
        // from the stub backend; a duration of 0 is the starting position passed with it.
        Intent intent = new Intent(context, MovieActivity.class).putExtra(MovieActivity.MOVIE, key).putExtra(MovieActivity.MOVIE_DURATION, 0);
        MovieActivity screen = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
        // The condition is already true, so any effect of this call comes from what
        // Backend.waitFor does before it checks the condition.
        Backend.waitFor(() -> true);
        return screen;
    }

    private static String text(MovieActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static RecyclerView.ViewHolder row(MovieActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recommender);
        // A RecyclerView creates view holders only during layout; without an exact 1600 by 300
        // measure and layout, findViewHolderForAdapterPosition would return null for rows never
        // laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1600, 300);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aFilmShowsItsRecordLikeRateAndRecommendationsWithoutType6() throws Exception {
        // Film 3 gets two likes and one dislike from three different phones before it opens.
        Backend.likes(server, "like/set", "09120000001", 3, "1");
        Backend.likes(server, "like/set", "09120000002", 3, "1");
        Backend.likes(server, "dislike/set", "09120000003", 3, "1");
        MovieActivity screen = open(3);
        assertEquals("درون و بیرون", text(screen, R.id.title));
        assertEquals("سال تولید: 2015", text(screen, R.id.year));
        assertEquals("Inside Out (2015)", text(screen, R.id.info));
        assertEquals("7.3", text(screen, R.id.imdbRate));
        // Two likes out of three votes is about 66.7 percent, and the screen shows it as 67.
        assertEquals("67", text(screen, R.id.likeRate).trim());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        RecyclerView list = screen.findViewById(R.id.recommender);
        assertTrue(list.getAdapter() instanceof MovieAdapter);
        // The stub has two films sharing a genre with film 3, and only the one that is not type 6
        // is kept.
        assertEquals("the documentary (type 6) that shares a genre is left out", 1, screen.movieList.size());
        assertEquals(Integer.valueOf(7), screen.movieList.get(0).getId());

        // a recommendation opens in place, with its own recommendations
        row(screen, 0).itemView.performClick();
        // The click reloads the same activity with film 7, so its title and its own like rate
        // replace those of film 3.
        Backend.waitFor(() -> true);
        assertEquals("مارمولک", text(screen, R.id.title));
        assertEquals("no votes shows 0", "0", text(screen, R.id.likeRate).trim());
    }

    @Test
    public void aSeriesListsSeasonsThenEpisodesAndBackReturnsToIt() {
        MovieActivity screen = open(4);
        // A series has nothing to play itself, so the play button is hidden until an episode is
        // chosen.
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        RecyclerView list = screen.findViewById(R.id.recommender);
        assertTrue(list.getAdapter() instanceof SeasonAdapter);
        assertEquals(2, screen.seasonList.size());

        // The click goes to the item_season view inside the second row, which is what opens that
        // season's episodes.
        row(screen, 1).itemView.findViewById(R.id.item_season).performClick();
        Backend.waitFor(() -> true);
        assertEquals("فصل دوم", text(screen, R.id.title));
        assertTrue(list.getAdapter() instanceof EpisodeAdapter);
        assertEquals(2, screen.episodeList.size());

        // a row bound again keeps its own episode
        list.getAdapter().notifyItemChanged(0, "again");
        // Laying out again makes the list rebind row 0 with the payload before row 1 is clicked,
        // so the click must still open the second episode.
        row(screen, 0);
        row(screen, 1).itemView.performClick();
        Backend.waitFor(() -> true);
        assertEquals("قسمت 2", text(screen, R.id.title));
        // Two spaces sit between the word and the number, so the year line is built from a prefix
        // and the season number.
        assertEquals("فصل  2", text(screen, R.id.year));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("the shown episode is left out of the list", 1, screen.episodeList.size());

        // From an episode, back returns to the series' seasons in the same activity instead of
        // finishing it.
        screen.onBackPressed();
        Backend.waitFor(() -> true);
        assertEquals("شهرزاد", text(screen, R.id.title));
        assertTrue(list.getAdapter() instanceof SeasonAdapter);
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void playOpensThePlayerAtTheHistoryPositionOrAsksToSignIn() throws Exception {
        // No login is stored in the shared preferences yet, so this screen has no signed-in user.
        MovieActivity anonymous = open(1);
        anonymous.findViewById(R.id.play).performClick();
        Backend.waitFor(() -> true);
        assertNull(shadowOf(anonymous).getNextStartedActivity());
        // Instead of starting the player, the screen adds a fragment that is found by its tag.
        assertNotNull(anonymous.getFragmentManager().findFragmentByTag(""));

        // The stub's watch log gets the value 5, which the player intent must carry as its start
        // position.
        server.watchLogs.put("1:1", 5);
        // The login flag and phone are written before the screen opens, so it loads them as the
        // current user.
        context.getSharedPreferences("UserLoginState", 0).edit().putBoolean("login", true).commit();
        context.getSharedPreferences("UserPhone", 0).edit().putString("phone", "09120000001").commit();
        MovieActivity screen = open(1);
        screen.findViewById(R.id.play).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The player is named by its class name string, so the test does not need that class on
        // its compile path.
        assertEquals("isee.vitrin.tvl.media.VideoExampleWithExoPlayerActivity", player.getComponent().getClassName());
        assertEquals(Integer.valueOf(1), ((Movie) player.getSerializableExtra(MovieActivity.MOVIE)).getId());
        assertEquals(5, player.getIntExtra(MovieActivity.MOVIE_DURATION, -1));
        assertEquals("09120000001", ((User) player.getSerializableExtra(MovieActivity.CURRENT_USER)).getPhone());

        // An episode built from the first record of the stub's episode list, opened with only the
        // EPISODE extra and no movie.
        JSONObject json = server.data.getJSONArray("episodes").getJSONObject(0);
        Episode episode = Episode.getEpisodeFromJsonObject(json);
        MovieActivity episodeScreen = Robolectric.buildActivity(MovieActivity.class,
                new Intent(context, MovieActivity.class).putExtra(MovieActivity.EPISODE, episode)).setup().get();
        Backend.waitFor(() -> true);
        episodeScreen.findViewById(R.id.play).performClick();
        Intent episodePlayer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(episode.getId(), ((Episode) episodePlayer.getSerializableExtra(MovieActivity.EPISODE)).getId());
        // With no series to go back to, back finishes the activity.
        episodeScreen.onBackPressed();
        assertTrue("opened on an episode alone, back leaves", episodeScreen.isFinishing());
    }

    @Test
    public void aFailedListIsAskedAgainFiveSecondsLater() throws Exception {
        // Taking genre_ids out of the third film record makes loading film 3's recommendations
        // fail; the removed value is kept so it can be put back.
        JSONObject film = server.data.getJSONArray("movies").getJSONObject(2);
        Object genres = film.remove("genre_ids");
        Movie key = new Movie();
        key.setId(3);
        MovieActivity screen = Robolectric.buildActivity(MovieActivity.class,
                new Intent(context, MovieActivity.class).putExtra(MovieActivity.MOVIE, key).putExtra(MovieActivity.MOVIE_DURATION, 0)).setup().get();
        // Backend.settles must hold right after the failure, so the retry is not sent immediately.
        assertTrue("the recommendations are not asked again at once", Backend.settles());
        film.put("genre_ids", genres);
        // Five seconds of main looper time are enough for the retry to run, now against the
        // restored data, filling the list with one film.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, screen.movieList.size());

        MovieActivity series = open(4);
        // Removing the episode list makes the next season click fail to load its episodes.
        org.json.JSONArray episodes = (org.json.JSONArray) server.data.remove("episodes");
        row(series, 1).itemView.findViewById(R.id.item_season).performClick();
        assertTrue("the episodes are not asked again at once", Backend.settles());
        server.data.put("episodes", episodes);
        // After the same five seconds the retried request finds both episodes of the second
        // season.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, series.episodeList.size());
    }
}
