package isee.vitrin.tvl.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import isee.vitrin.tvl.Backend;
import isee.vitrin.tvl.activities.MovieActivity;
import isee.vitrin.tvl.activities.VideoPlaybackActivity;
import isee.vitrin.tvl.controllers.UserCotroller;
import isee.vitrin.tvl.controllers.MovieController;
import isee.vitrin.tvl.data.model.ItemModel;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.stub.BackendServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop(server);
    }

    /**
     * Every call fetches the movie from the server again through a new MovieController.
     */
    private Movie movie(int id) {
        return new MovieController(context, server.baseUrl() + "TSCO/").getSelectedMovie(id);
    }

    /**
     * Relies on the fragment's TAG and on its private field name "mMediaPlayerGlue"; renaming
     * either breaks every test here.
     */
    private static VideoMediaPlayerGlue<ExoPlayerAdapter> glue(ActivityController<VideoExampleWithExoPlayerActivity> player) {
        Object fragment = player.get().getFragmentManager().findFragmentByTag(VideoConsumptionExampleWithExoPlayerFragment.TAG);
        return ReflectionHelpers.getField(fragment, "mMediaPlayerGlue");
    }

    /**
     * Reads the adapter's private "mMediaSourceUri" field to see which URL was handed to the
     * player.
     */
    private static Uri source(VideoMediaPlayerGlue<ExoPlayerAdapter> glue) {
        return ReflectionHelpers.getField(glue.getPlayerAdapter(), "mMediaSourceUri");
    }

    /**
     * isPlaying is polled on the glue, so the wait also covers the fragment and glue being
     * created.
     */
    private ActivityController<VideoExampleWithExoPlayerActivity> play(Intent intent) {
        ActivityController<VideoExampleWithExoPlayerActivity> player =
                Robolectric.buildActivity(VideoExampleWithExoPlayerActivity.class, intent).setup();
        Backend.waitFor(() -> glue(player).isPlaying());
        return player;
    }

    @Test
    public void playsTheMovieFromItsResumePositionAndLogsLikesAndTimeOnStop() throws Exception {
        context.getSharedPreferences("UserLoginState", 0).edit().putBoolean("login", true).commit();
        // Stores a like for this phone and movie 2 before playback, so the glue is expected to
        // load it and report isLike.
        Backend.likes(server, "like/set", "09120000001", 2, "1");
        // MOVIE_DURATION is in minutes: 3 here means a start at 180000 ms or later, as the
        // position check below shows.
        Intent intent = new Intent(context, VideoExampleWithExoPlayerActivity.class)
                .putExtra(MovieActivity.MOVIE, movie(2))
                .putExtra(MovieActivity.MOVIE_DURATION, 3)
                .putExtra(MovieActivity.CURRENT_USER, new UserCotroller(context, server.baseUrl() + "TSCO/").IsUserExist("09120000001"));
        ActivityController<VideoExampleWithExoPlayerActivity> player = play(intent);
        VideoMediaPlayerGlue<ExoPlayerAdapter> glue = glue(player);
        assertEquals(Uri.parse(movie(2).getLink_720()), source(glue));
        assertEquals("مکس دیوانه", glue.getTitle());
        assertEquals("Mad Max", glue.getSubtitle());
        Backend.waitFor(() -> glue.getArt() != null);
        assertTrue(glue.getCurrentPosition() >= 3 * 60000L);
        Backend.waitFor(glue::isLike);
        assertFalse(glue.isDislike());

        // Starting at 3 minutes, 90 more seconds of main looper time reach about 4.5 minutes, and
        // after the stop the watch log under "1:2" is expected to hold 4. Dislike is set before
        // like is cleared, and the stop must send both: like/get is then false and dislike/get
        // true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        glue.setDislike(true);
        glue.setLike(false);
        player.pause().stop();
        Backend.waitFor(() -> true);
        assertEquals(Integer.valueOf(4), server.watchLogs.get("1:2"));
        assertFalse(Backend.likes(server, "like/get", "09120000001", 2, null));
        assertTrue(Backend.likes(server, "dislike/get", "09120000001", 2, null));
    }

    @Test
    public void playsTheTrailerWhenAskedAndAManualsLink() {
        // With TRAILER set, the source is the movie's trailer URL, not one of its quality links.
        Intent trailer = new Intent(context, VideoExampleWithExoPlayerActivity.class)
                .putExtra(MovieActivity.MOVIE, movie(5)).putExtra(MovieActivity.TRAILER, true).putExtra(MovieActivity.MOVIE_DURATION, 0);
        assertEquals(Uri.parse(movie(5).getTrailer()), source(glue(play(trailer))));

        // The ItemModel constructor does not take the video link here, so "link" is set by
        // reflection; a "manual" extra plays that link.
        ItemModel manual = new ItemModel(1, "Remote guide", "", server.baseUrl() + "images/m.png");
        ReflectionHelpers.setField(manual, "link", server.baseUrl() + "videos/m1-720.mp4");
        Intent intent = new Intent(context, VideoExampleWithExoPlayerActivity.class).putExtra("manual", manual);
        assertEquals(Uri.parse(server.baseUrl() + "videos/m1-720.mp4"), source(glue(play(intent))));
    }

    @Test
    public void aPlayvideoLinkOpensThePlayerOnThatMovie() {
        // The link resolves through the manifest to VideoPlaybackActivity, which starts the player
        // with the movie whose id is the last path segment, 7.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vitrin://app/playvideo/7"));
        assertEquals(VideoPlaybackActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        VideoPlaybackActivity screen = Robolectric.buildActivity(VideoPlaybackActivity.class, link).setup().get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoExampleWithExoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Integer.valueOf(7), ((Movie) started.getSerializableExtra(MovieActivity.MOVIE)).getId());
    }
}
