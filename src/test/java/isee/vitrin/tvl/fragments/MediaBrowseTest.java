/*
 * Drives the browse, genre grid, search and partner catalogue screens in Robolectric against a
 * BackendServer started by Backend.start before each test. Screens are opened through open(),
 * which sets up the activity, records its controller so tearDown can take it down, and waits once
 * on Backend.waitFor before returning. Clicks are made by calling a fragment's item click listener
 * or a view's performClick, and the intent each click launches is popped from the shadow
 * application or activity. Sign-in is faked by writing a login flag and a phone number into shared
 * preferences, and the server is prepared through its public maps before a screen opens.
 */
package isee.vitrin.tvl.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import isee.vitrin.tvl.Backend;
import isee.vitrin.tvl.R;
import isee.vitrin.tvl.activities.FilimoSearchActivity;
import isee.vitrin.tvl.activities.MediaActivity;
import isee.vitrin.tvl.activities.MovieActivity;
import isee.vitrin.tvl.activities.OtherMediaActivity;
import isee.vitrin.tvl.activities.SearchActivity;
import isee.vitrin.tvl.adapters.IconHeaderItem;
import isee.vitrin.tvl.grid.GridExampleActivity;
import isee.vitrin.tvl.models.Card;
import isee.vitrin.tvl.models.FilimoMovie;
import isee.vitrin.tvl.models.Genre;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.models.MovieHistory;
import isee.vitrin.tvl.models.MovieRecommend;
import isee.vitrin.tvl.stub.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Media browse, the genre grid, search and the partner catalogue. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the controller of every activity open() built, so that tearDown can pause, stop and
     * destroy each of them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        // All opened activities are torn down before the server is stopped.
        for (ActivityController<?> controller : opened)
            controller.pause().stop().destroy();
        Backend.stop(server);
    }

    /**
     * setup() takes the activity through create, start and resume. The tests read loaded rows and
     * lists right after this returns, so they rely on the Backend.waitFor call made here with an
     * always-true condition.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        Backend.waitFor(() -> true);
        return controller.get();
    }

    /**
     * commit() writes synchronously, so the login flag and the phone "09120000001" are stored
     * before the next screen or click reads them.
     */
    private void signIn() {
        context.getSharedPreferences("UserLoginState", 0).edit().putBoolean("login", true).commit();
        context.getSharedPreferences("UserPhone", 0).edit().putString("phone", "09120000001").commit();
    }

    /**
     * Copies the row's adapter contents into a list in adapter order, so indexes match positions
     * on screen.
     */
    private static List<Object> items(ListRow row) {
        List<Object> items = new ArrayList<>();
        ObjectAdapter adapter = row.getAdapter();
        for (int i = 0; i < adapter.size(); i++)
            items.add(adapter.get(i));
        return items;
    }

    /**
     * Looks up a row by the trimmed English name of its header and fails the test with an
     * AssertionError when none matches. The casts assume every row is a ListRow whose header is an
     * IconHeaderItem.
     */
    private static ListRow row(BrowseFragment browse, String englishName) {
        ArrayObjectAdapter rows = (ArrayObjectAdapter) browse.getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            if (englishName.equals(((IconHeaderItem) row.getHeaderItem()).getmEname().trim()))
                return row;
        }
        throw new AssertionError("no row " + englishName);
    }

    /**
     * Each call pops one launched intent from the shadow application, so calls must follow the
     * order in which the screens were started.
     */
    private static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void mediaBrowseShowsItsRowsAndOpensWhatIsClicked() {
        // Signing in and putting 7 under the key "1:2" before the screen opens gives the History
        // row an entry, and the movie launched from it carries 7 as MOVIE_DURATION.
        signIn();
        server.watchLogs.put("1:2", 7);
        MediaActivity media = open(MediaActivity.class, new Intent(context, MediaActivity.class));
        BrowseFragment browse = (BrowseFragment) media.getFragmentManager().findFragmentById(R.id.media_browse_fragment);
        assertEquals("genres, history, five media rows, ranking and recommended", 9, browse.getAdapter().size());
        assertEquals(5, items(row(browse, "Genres")).size());
        assertEquals("films: type 1", 7, items(row(browse, "Films")).size());
        // With the ids in reversed order, index 0 holds movie 5 and index 2 holds movie 1.
        List<Object> iranian = items(row(browse, "Iranian"));
        assertEquals("the first three, reversed", 5, ((Movie) iranian.get(0)).getId().intValue());
        assertEquals(1, ((Movie) iranian.get(2)).getId().intValue());
        assertEquals(3, iranian.size());
        assertEquals(9, items(row(browse, "User Ranking")).size());
        assertEquals(9, items(row(browse, "Recommended")).size());

        // Clicking the history entry starts MovieActivity on movie 2, with the duration taken from
        // the watch log set at the start of the test.
        MovieHistory history = (MovieHistory) items(row(browse, "History")).get(0);
        browse.getOnItemViewClickedListener().onItemClicked(null, history, null, row(browse, "History"));
        Intent toMovie = nextStarted();
        assertEquals(MovieActivity.class.getName(), toMovie.getComponent().getClassName());
        assertEquals(2, ((Movie) toMovie.getSerializableExtra(MovieActivity.MOVIE)).getId().intValue());
        assertEquals(7, toMovie.getIntExtra(MovieActivity.MOVIE_DURATION, -1));

        // Clicks the recommended item wrapping movie 2; it is expected to resume from the same
        // history value, 7, as the History row.
        for (Object item : items(row(browse, "Recommended")))
            if (((MovieRecommend) item).getmMovie().getId() == 2)
                browse.getOnItemViewClickedListener().onItemClicked(null, item, null, null);
        assertEquals("a recommended movie resumes from the history", 7, nextStarted().getIntExtra(MovieActivity.MOVIE_DURATION, -1));

        // A plain Movie in a media row opens MovieActivity on that same movie.
        Movie film = (Movie) items(row(browse, "Films")).get(0);
        browse.getOnItemViewClickedListener().onItemClicked(null, film, null, null);
        assertEquals(film.getId(), ((Movie) nextStarted().getSerializableExtra(MovieActivity.MOVIE)).getId());

        // The genre card at index 1 opens GridExampleActivity, with the chosen Genre passed in the
        // "selectedgenre" extra.
        Card genre = (Card) items(row(browse, "Genres")).get(1);
        browse.getOnItemViewClickedListener().onItemClicked(null, genre, null, null);
        Intent toGrid = nextStarted();
        assertEquals(GridExampleActivity.class.getName(), toGrid.getComponent().getClassName());
        assertEquals("Action", ((Genre) toGrid.getSerializableExtra("selectedgenre")).getEname());

        // the genre grid lists that genre's movies and opens one
        GridExampleActivity grid = open(GridExampleActivity.class, toGrid);
        // The grid fragment sits in the activity's content view; the Action genre lists two
        // movies, and the one at index 1 is movie 9.
        androidx.leanback.app.VerticalGridFragment gridFragment =
                (androidx.leanback.app.VerticalGridFragment) grid.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(2, gridFragment.getAdapter().size());
        gridFragment.getOnItemViewClickedListener().onItemClicked(null, gridFragment.getAdapter().get(1), null, null);
        assertEquals(9, ((Movie) nextStarted().getSerializableExtra(MovieActivity.MOVIE)).getId().intValue());

        // The title bar's search view opens SearchActivity.
        media.findViewById(R.id.MediaTitle_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Forces a measure and layout pass at 1600 by 400 pixels so the list has bound view holders to
     * look up; the holder at position 0 is returned.
     */
    private static RecyclerView.ViewHolder first(RecyclerView list) {
        list.measure(1600, 400);
        list.layout(0, 0, 1600, 400);
        return list.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void searchListsTheServersAndThePartnersMatches() {
        // Typing "he" into the search field starts the search; both lists are read only after the
        // wait.
        SearchActivity search = open(SearchActivity.class, new Intent(context, SearchActivity.class));
        ((EditText) search.findViewById(R.id.item_search)).setText("he");
        Backend.waitFor(() -> true);
        RecyclerView movies = search.findViewById(R.id.recycler_view_search_activity);
        RecyclerView partner = search.findViewById(R.id.recycler_filino_view_search_activity);
        assertEquals("The Salesman, Children of Heaven, The Lizard", 3, movies.getAdapter().getItemCount());
        assertEquals("Sheeple", 1, partner.getAdapter().getItemCount());

        // Launches from this screen are popped from the activity's shadow rather than the
        // application's.
        first(movies).itemView.performClick();
        assertEquals(MovieActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // Not signed in, a partner click opens a fragment tagged with the empty string instead of
        // starting anything; after signIn the same click starts the partner package with a data
        // string ending in the movie's uid.
        first(partner).itemView.performClick();
        Backend.waitFor(() -> true);
        assertNotNull("not signed in: the prompt", search.getFragmentManager().findFragmentByTag(""));
        signIn();
        first(partner).itemView.performClick();
        Intent toPartner = shadowOf(search).getNextStartedActivity();
        assertEquals("com.sabaidea.filimo.tv", toPartner.getPackage());
        assertTrue(toPartner.getDataString().endsWith("abc2"));

        // a row bound again keeps its own movie
        ((EditText) search.findViewById(R.id.item_search)).setText("o");
        // Waits until the new query "o" has filled the partner list with two entries before
        // rebinding.
        Backend.waitFor(() -> partner.getAdapter().getItemCount() == 2);
        // Rebinds position 0 with a payload; the click on position 1 must still open that row's
        // own uid, "abc4", and not the one bound at position 0.
        partner.getAdapter().notifyItemChanged(0, "again");
        first(partner);
        partner.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shadowOf(search).getNextStartedActivity().getDataString().endsWith("abc4"));
    }

    @Test
    public void theMicAsksForTheRecordPermissionThenShowsTheLevel() {
        // The first mic click only requests RECORD_AUDIO. After the grant, the second click shows
        // the first level frame, an RMS value of 5 moves it to the third, and the end of speech
        // restores the plain frame.
        SearchActivity search = open(SearchActivity.class, new Intent(context, SearchActivity.class));
        search.findViewById(R.id.id_mic).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(search).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(search).grantPermissions(Manifest.permission.RECORD_AUDIO);
        search.findViewById(R.id.id_mic).performClick();
        assertEquals(R.drawable.fill_frame_limit1, shadowOf(search.findViewById(R.id.id_mic).getBackground()).getCreatedFromResId());
        search.onRmsChanged(5f);
        assertEquals(R.drawable.fill_frame_limit3, shadowOf(search.findViewById(R.id.id_mic).getBackground()).getCreatedFromResId());
        search.onEndOfSpeech();
        assertEquals(R.drawable.frame, shadowOf(search.findViewById(R.id.id_mic).getBackground()).getCreatedFromResId());
    }

    @Test
    public void partnerSearchListsTheServersPartnerMatches() {
        // Unlike SearchActivity, this screen fills only the partner list for the query.
        FilimoSearchActivity search = open(FilimoSearchActivity.class, new Intent(context, FilimoSearchActivity.class));
        ((EditText) search.findViewById(R.id.item_search)).setText("o");
        Backend.waitFor(() -> true);
        RecyclerView list = search.findViewById(R.id.recycler_filino_view_search_activity);
        assertEquals("Gold, Comedy Night", 2, list.getAdapter().getItemCount());
    }

    @Test
    public void otherMediaShowsTheCatalogueAndOpensThePartnerApp() {
        // The catalogue has three rows; the Action row's Persian header is compared including its
        // leading space.
        OtherMediaActivity other = open(OtherMediaActivity.class, new Intent(context, OtherMediaActivity.class));
        BrowseFragment browse = (BrowseFragment) other.getFragmentManager().findFragmentById(R.id.other_media_fragment);
        assertEquals(3, browse.getAdapter().size());
        ListRow action = row(browse, "Action");
        assertEquals(" اکشن", ((IconHeaderItem) action.getHeaderItem()).getmPname());
        FilimoMovie gold = (FilimoMovie) items(action).get(0);
        assertEquals("abc1", gold.getMovie_uid());

        // Not signed in, the click starts nothing and shows the prompt fragment tagged with the
        // empty string.
        browse.getOnItemViewClickedListener().onItemClicked(null, gold, null, action);
        Backend.waitFor(() -> true);
        assertNull(shadowOf(other).getNextStartedActivity());
        assertNotNull(other.getFragmentManager().findFragmentByTag(""));

        // After signIn and Backend.knownBox the click starts the partner app, and the server gets
        // one partner log whose "filimoMovieID" is "501".
        signIn();
        Backend.knownBox();
        browse.getOnItemViewClickedListener().onItemClicked(null, gold, null, action);
        assertEquals("com.sabaidea.filimo.tv", shadowOf(other).getNextStartedActivity().getPackage());
        Backend.waitFor(() -> server.partnerLogs.size() == 1);
        assertEquals("501", server.partnerLogs.get(0).get("filimoMovieID"));

        // itemFilimoMediaSearch ignores its view argument here, since null is passed, and opens
        // FilimoSearchActivity.
        other.itemFilimoMediaSearch(null);
        assertEquals(FilimoSearchActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

        // without the partner's app, a toast tells so
        shadowOf((Application) context).checkActivities(true);
        // With checkActivities(true), starting an intent that no installed activity resolves
        // throws ActivityNotFoundException, so the screen shows a toast starting with the
        // partner's package name instead.
        browse.getOnItemViewClickedListener().onItemClicked(null, gold, null, action);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.sabaidea.filimo.tv"));
    }

    @Test
    public void aFailedCatalogueClosesItsProgressAndSaysSo() {
        // Removing "partnerLists" before the screen opens makes the catalogue request fail; the
        // fragment's private progress dialog, read by reflection, must then be closed, and the
        // NetworkError string shown as a toast.
        server.data.remove("partnerLists");
        OtherMediaActivity other = open(OtherMediaActivity.class, new Intent(context, OtherMediaActivity.class));
        Object browse = other.getFragmentManager().findFragmentById(R.id.other_media_fragment);
        assertFalse(((ProgressDialog) ReflectionHelpers.getField(browse, "mProgressDialog")).isShowing());
        assertEquals(other.getString(R.string.NetworkError), ShadowToast.getTextOfLatestToast());
    }
}
