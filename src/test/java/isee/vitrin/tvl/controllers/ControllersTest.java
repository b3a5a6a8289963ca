/*
 * Runs the user, movie and notification controllers end to end against a local BackendServer that
 * is created before each test and stopped after it. Each test builds a controller from the
 * Robolectric application context and the same service URL, then checks the models the controller
 * parses from the server's replies. In the user test the order of calls matters: the add comes
 * first, because the lookups and the update that follow read back the record it stored.
 */
package isee.vitrin.tvl.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.models.Notification;
import isee.vitrin.tvl.models.User;
import isee.vitrin.tvl.stub.BackendServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The controllers against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {
    /**
     * A new instance is made in startServer before every test and stopped in stopServer after it,
     * so no two tests share one server.
     */
    private BackendServer server;
    private String service;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        // Every controller in this class is built with this URL: the server's base URL followed by
        // the "TSCO/" segment.
        service = server.baseUrl() + "TSCO/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void userIsAddedThenFoundByPhoneAndByPassword() {
        UserCotroller users = new UserCotroller(context, service);
        User user = new User();
        user.setName("Reza");
        user.setPhone("09351234567");
        user.setPassword("pw123");
        user.setEmail("");
        user.setGender("male");
        user.setBirthday("");
        // The returned user carries the id the server assigned, and the phone lookups below are
        // compared against that id.
        User added = users.Addusers_new(user);
        assertNotNull(added.getId());

        assertEquals(added.getId(), users.IsUserExist("09351234567").getId());
        assertEquals("Reza", users.IsUserExist_Pass("09351234567", "pw123").getName());
        // IsUserExist_Pass needs both the phone and the password to match; a wrong password gives
        // null, not a user.
        assertNull(users.IsUserExist_Pass("09351234567", "wrong"));
        assertNull(users.IsUserExist("09350000000"));

        // The name is changed on the returned object, which holds the server id, and then the user
        // is read back by phone to show the update was stored.
        added.setName("Reza K");
        assertTrue(users.UpdateUser(added));
        assertEquals("Reza K", users.IsUserExist("09351234567").getName());
    }

    @Test
    public void movieListsComeBackAsAsked() {
        MovieController movies = new MovieController(context, service);
        // Type 2 is expected to list exactly one entry on this server.
        List<Movie> series = movies.getMovieByType(2);
        assertEquals(1, series.size());
        assertEquals("Shahrzad", series.get(0).getEnglish_name());
        // An empty list would pass this loop without checking anything; it only proves that no
        // returned movie has another nationality.
        for (Movie m : movies.getMoviesByNationality(1))
            assertEquals(Integer.valueOf(1), m.getNationality_id());
        assertEquals(2, movies.getMoviByGenre(2).size());
        assertEquals("The Lizard", movies.getSelectedMovie(7).getEnglish_name());
        assertEquals(2, movies.getMovieSeason(4).size());
        assertEquals(2, movies.getSeasonEpisodes(2).size());
    }

    @Test
    public void notificationsKeepOnlyActiveOnesAndPickTheLastHighlight() {
        NotificationController controller = new NotificationController(context, service);
        List<Notification> active = controller.getAllNotification();
        assertEquals("the one with flag 0 is left out", 4, active.size());
        for (Notification n : active)
            assertEquals(Integer.valueOf(1), n.getFlag());
        // The highlight is chosen from the already filtered active list, and the test expects the
        // one with id 4.
        assertEquals(Integer.valueOf(4), controller.find_highlight_notificatios(active).getId());
    }
}
