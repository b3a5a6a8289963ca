/*
 * Exercises the home screen against a fresh test backend in each test. setUp starts the backend
 * and fills the server centers, and each test may edit server.data before opening a home. openHome
 * waits for the network rows; the test then drives items through the fragment's click listener and
 * reads the activities started through the application's shadow with next(). Every home opened is
 * kept in homes so tearDown can cancel the fragment's three timers and destroy it before the
 * backend stops.
 */
package isee.vitrin.tvl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import isee.vitrin.tvl.Backend;
import isee.vitrin.tvl.R;
import isee.vitrin.tvl.adapters.ApplicationList;
import isee.vitrin.tvl.adapters.CustomTitleView;
import isee.vitrin.tvl.adapters.IconHeaderItem;
import isee.vitrin.tvl.data.model.ItemModel;
import isee.vitrin.tvl.fragments.MainFragment;
import isee.vitrin.tvl.media.VideoExampleWithExoPlayerActivity;
import isee.vitrin.tvl.models.AppDetail;
import isee.vitrin.tvl.models.Card;
import isee.vitrin.tvl.models.FilimoMovie;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.stub.BackendServer;
import isee.vitrin.tvl.utils.Utils;
import isee.vitrin.tvl.wizards.WizardLEDActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import ru.nikartm.support.ImageBadgeView;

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

/** The home: its title, its rows, what each item opens, the user's apps and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainActivity>> homes = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new backend each test, so edits a test makes to server.data cannot reach the next one.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> home : homes) {
            MainFragment fragment = fragment(home.get());
            // The timers are private fields of the fragment, so reflection reaches them; they are
            // cancelled before the lifecycle is ended.
            for (String timer : new String[]{"mStatusTimer", "mBackgroundTimer", "mTimerNotify"})
                ((Timer) ReflectionHelpers.getField(fragment, timer)).cancel();
            home.pause().stop().destroy();
        }
        Backend.stop(server);
    }

    private static MainFragment fragment(MainActivity home) {
        return (MainFragment) home.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    /** Starts the home and waits until its network rows are filled. */
    private MainActivity openHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        homes.add(controller);
        // row throws an AssertionError when a header is missing and waitFor does not catch it, so
        // the rows must exist right after setup; only their items are waited for: two each for
        // Live and Games, and at least one each for Movies and Filimo.
        Backend.waitFor(() -> row(controller.get(), "Live").size() == 2 && row(controller.get(), "Games").size() == 2
                && row(controller.get(), "Movies").size() > 0 && row(controller.get(), "Filimo").size() > 0);
        return controller.get();
    }

    /**
     * Matches the header's English name, not the text it shows, and fails the test when no row has
     * it.
     */
    private static ListRow listRow(MainActivity home, String englishName) {
        ObjectAdapter rows = fragment(home).getAdapter();
        for (int i = 0; i < rows.size(); i++)
            if (englishName.equals(((IconHeaderItem) ((ListRow) rows.get(i)).getHeaderItem()).getmEname()))
                return (ListRow) rows.get(i);
        throw new AssertionError("no row " + englishName);
    }

    /**
     * Copies the adapter's items into a plain list so whole rows can be compared with
     * assertEquals.
     */
    private static List<Object> items(ListRow row) {
        List<Object> items = new ArrayList<>();
        for (int j = 0; j < row.getAdapter().size(); j++)
            items.add(row.getAdapter().get(j));
        return items;
    }

    private static List<Object> row(MainActivity home, String englishName) {
        return items(listRow(home, englishName));
    }

    /** The events row, the second, which has no header text. */
    private static List<Object> events(MainActivity home) {
        // Found by position, since its header has no name to match, so the test depends on the row
        // order.
        return items((ListRow) fragment(home).getAdapter().get(1));
    }

    private static void click(MainActivity home, Object item) {
        // The listener is called directly with a null view holder and row, so only the item
        // decides what opens; waitFor with a true condition then just idles the main looper once.
        fragment(home).getOnItemViewClickedListener().onItemClicked(null, item, null, null);
        Backend.waitFor(() -> true);
    }

    private Intent next() {
        // Each call takes and consumes the next activity the application started; null once none
        // is left.
        return shadowOf(context).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static String text(Activity screen, int id) {
        // Casts without a check, so an id the screen lacks fails the test with an exception.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void signIn() {
        // commit writes synchronously, so a home opened or clicked right after already sees the
        // sign-in.
        context.getSharedPreferences("UserLoginState", 0).edit().putBoolean("login", true).commit();
        context.getSharedPreferences("UserPhone", 0).edit().putString("phone", "09120000001").commit();
        context.getSharedPreferences("UserName", 0).edit().putString("username", "Sara Ahmadi").commit();
    }

    @Test
    public void theTitleAndTheRows() {
        signIn();
        MainActivity home = openHome();
        Backend.waitFor(() -> !text(home, R.id.CustomTitle_clock).isEmpty());
        // Only the first three characters of today's Jalali date are compared with the title's
        // date text.
        assertTrue(text(home, R.id.CustomTitle_date).startsWith(Utils.getJalaliDate(new java.util.Date()).substring(0, 3)));
        assertEquals("Sara Ahmadi", text(home, R.id.CustomTitle_profileName));
        assertEquals("به ویترین خوش آمدید", text(home, R.id.CustomTitle_alertMsg));

        // Nine panel cards, Profile first, in the order panelCardsOpenTheirScreensAndSettings
        // relies on.
        assertEquals(9, row(home, "Panel").size());
        assertEquals("Profile", ((Card) row(home, "Panel").get(0)).getTitle());
        List<Object> partner = row(home, "Filimo");
        assertEquals("four partner movies and more", 5, partner.size());
        assertEquals(MainFragment.MOVIE_SEE_MORE_FILIMO, partner.get(4));
        // With no saved apps the row holds just the all-apps and add markers, in that order.
        assertEquals(java.util.Arrays.asList(MainFragment.ADD_APP_LISTACTIVITY, MainFragment.ADD_APP_PLUS), row(home, "My Apps"));
        List<Object> movies = row(home, "Movies");
        assertEquals("eight of nine, and more", 9, movies.size());
        assertEquals(MainFragment.MOVIE_SEE_MORE, movies.get(8));
        // i runs from 1 to 7, so pairs (0,1) through (6,7) cover all eight movies; equal ages
        // pass.
        for (int i = 1; i < 8; i++)
            assertTrue("oldest age first", ((Movie) movies.get(i - 1)).getAge() >= ((Movie) movies.get(i)).getAge());
        assertEquals("Chess", ((AppDetail) row(home, "Games").get(0)).getName());
        assertEquals("Remote guide", ((ItemModel) row(home, "Manuals").get(0)).getName());
        assertEquals(2, row(home, "Shop").size());
        assertEquals(2, row(home, "Stores").size());
        assertEquals(2, row(home, "Education").size());

        View search = home.findViewById(R.id.CustomTitle_search);
        // The two title buttons point focus at each other: left from notifications, right from
        // search.
        assertEquals(search, home.findViewById(R.id.notifications).focusSearch(View.FOCUS_LEFT));
        assertEquals(home.findViewById(R.id.notifications), search.focusSearch(View.FOCUS_RIGHT));
        search.performClick();
        assertEquals(SearchActivity.class.getName(), className(next()));
    }

    @Test
    public void aNewerLauncherOpensTheUpdateScreenAndAnSdkEntryTheSystemUpdate() throws Exception {
        // The first launcher entry of the backend's updates is edited in place, and the next
        // home's check reads the changed entry.
        org.json.JSONObject launcher = server.data.getJSONObject("updates").getJSONArray("launcher").getJSONObject(0);
        launcher.put("versionCode", "14");
        openHome();
        assertEquals(UpdateActivity.class.getName(), className(next()));

        // versionCode 13 with type sdk turns the same entry into a system update, so the home
        // opens the OTA screen instead.
        launcher.put("versionCode", "13").put("type", "sdk");
        openHome();
        assertEquals(OtaActivity.class.getName(), className(next()));
    }

    @Test
    public void contentItemsOpenTheirScreensOrApps() {
        MainActivity home = openHome();
        // Drops the first activity the home starts on its own, so later next() calls see only what
        // the clicks open.
        next();
        click(home, row(home, "Movies").get(0));
        assertEquals(MovieActivity.class.getName(), className(next()));
        click(home, row(home, "Manuals").get(0));
        Intent manual = next();
        assertEquals(VideoExampleWithExoPlayerActivity.class.getName(), className(manual));
        assertEquals("Remote guide", ((ItemModel) manual.getSerializableExtra("manual")).getName());

        click(home, row(home, "Live").get(0));
        // The live app is not installed, so its item opens the store link for that package.
        assertEquals("bazaar://details?id=" + MainFragment.TELEWEBION_PACKAGE, next().getDataString());
        click(home, row(home, "Shop").get(0));
        Intent install = next();
        assertEquals(SetupActivity.class.getName(), className(install));
        // Without the shop app the item opens the setup screen, with the shop's download address
        // as UpdateType.
        assertEquals(Utils.SHOP_URL, install.getStringExtra("UpdateType"));

        Backend.install(MainFragment.SHOP_PACKAGE, 6);
        click(home, row(home, "Shop").get(1));
        assertEquals("an older shop app is updated first", Utils.SHOP_URL, next().getStringExtra("UpdateType"));
        Backend.install(MainFragment.Live_PACKAGE, 4);
        click(home, events(home).get(0));
        Intent live = next();
        assertEquals("the live app at the center's version opens the event", MainFragment.Live_PACKAGE, live.getComponent().getPackageName());
        assertEquals(((ItemModel) events(home).get(0)).getLink(), live.getStringExtra("selected_item"));
        click(home, events(home).get(1));
        assertEquals("an event that is no player opens its app's store page", "bazaar://details?id=com.example.concert", next().getDataString());

        FilimoMovie gold = (FilimoMovie) row(home, "Filimo").get(0);
        click(home, gold);
        // The prompt is looked up by an empty tag, the one the fragment adds it under.
        assertNotNull("not signed in: the prompt", home.getFragmentManager().findFragmentByTag(""));
        signIn();
        // knownBox supplies the release and serial the reports need, before the signed-in click
        // sends one.
        Backend.knownBox();
        click(home, gold);
        assertEquals(MainFragment.FILIMO_PACKAGE, next().getPackage());
        // The log reaches the backend asynchronously, hence the wait for exactly one entry; its
        // filimoMovieID belongs to the first partner movie, the one clicked.
        Backend.waitFor(() -> server.partnerLogs.size() == 1);
        assertEquals("501", server.partnerLogs.get(0).get("filimoMovieID"));

        click(home, MainFragment.MOVIE_SEE_MORE);
        assertEquals(MediaActivity.class.getName(), className(next()));
        click(home, MainFragment.MOVIE_SEE_MORE_FILIMO);
        assertEquals(OtherMediaActivity.class.getName(), className(next()));

        // without the partner's app, a toast tells so
        shadowOf(context).checkActivities(true);
        click(home, gold);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(MainFragment.FILIMO_PACKAGE));
    }

    @Test
    public void aRowWhoseServerFailsStaysEmptyAndAPartnerTitleWithoutItsPrefixShowsWhole() throws Exception {
        // Removing the games key and the live channel makes those two fetches fail, so the home is
        // awaited on Shop and Filimo instead, since openHome would time out.
        server.data.remove("games");
        server.data.getJSONObject("channels").remove("live");
        // A Persian title without the prefix the presenter expects; the card must show it whole.
        server.data.getJSONArray("partnerMovies").getJSONObject(0).put("persianName", "طلا");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        homes.add(controller);
        MainActivity home = controller.get();
        Backend.waitFor(() -> row(home, "Shop").size() == 2 && row(home, "Filimo").size() > 0);
        assertEquals(0, row(home, "Games").size());
        assertEquals(0, row(home, "Live").size());

        FilimoMovie gold = (FilimoMovie) row(home, "Filimo").get(0);
        Presenter presenter = listRow(home, "Filimo").getAdapter().getPresenter(gold);
        // The card is built and bound by the row's own presenter, outside any list, only to read
        // its title.
        Presenter.ViewHolder card = presenter.onCreateViewHolder(new FrameLayout(home));
        presenter.onBindViewHolder(card, gold);
        assertEquals("طلا", ((ImageCardView) card.view).getTitleText().toString());
    }

    @Test
    public void theMoviesRowWaitsForTheServerAddress() {
        // The address is saved, removed before the home starts and put back right after setup; the
        // Movies row still reaches nine items, eight plus the marker, so the home must keep
        // waiting for the address.
        String address = Utils.readPrefrences(context, "serverCenterBox", "serverCenterKey");
        context.getSharedPreferences("serverCenterBox", 0).edit().remove("serverCenterKey").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        homes.add(controller);
        context.getSharedPreferences("serverCenterBox", 0).edit().putString("serverCenterKey", address).commit();
        Backend.waitFor(() -> row(controller.get(), "Movies").size() == 9);
    }

    @Test
    public void leavingTheHomeEndsItsStatusLoop() {
        MainActivity home = openHome();
        MainFragment fragment = fragment(home);
        // Ended by hand and taken out of homes, so tearDown will not touch this home again.
        homes.remove(0).pause().stop().destroy();
        Timer status = ReflectionHelpers.getField(fragment, "mStatusTimer");
        Backend.waitFor(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time the field still holds the same Timer and it accepts no
        // task, so the loop neither restarted with a new timer nor kept running.
        assertSame(status, ReflectionHelpers.getField(fragment, "mStatusTimer"));
        assertTrue(Backend.cancelled(status));
        // tearDown no longer sees this home, so its other two timers are cancelled here.
        for (String timer : new String[]{"mBackgroundTimer", "mTimerNotify"})
            ((Timer) ReflectionHelpers.getField(fragment, timer)).cancel();
    }

    @Test
    public void panelCardsOpenTheirScreensAndSettings() {
        MainActivity home = openHome();
        next();
        // One expected class per panel card, by index, with Profile opening number sign-in while
        // signed out; the settings and package constants are compared with the started component's
        // class name.
        String[] expected = {NumAuthActivity.class.getName(), MainFragment.SETTINGS_ANDROID_TV_WIFI, UpdateActivity.class.getName(),
                MainFragment.FILEMANAGER_PACKAGE_MAIN, MainFragment.MIRROR_PACKAGE_MAIN, MainFragment.SETTINGS_ANDROID_TV_BLUTOOTH,
                MainFragment.SETTINGS_ANDROID_TV_DISPLAY, MainFragment.SETTINGS_ANDROID_TV_SOUND, WizardLEDActivity.class.getName()};
        List<Object> panel = row(home, "Panel");
        for (int i = 0; i < panel.size(); i++) {
            click(home, panel.get(i));
            assertEquals(((Card) panel.get(i)).getTitle(), expected[i], className(next()));
        }
        signIn();
        click(home, panel.get(0));
        Intent profile = next();
        assertEquals("signed in, the profile opens", ProfileActivity.class.getName(), className(profile));
        // The profile receives a User built from the phone that signIn saved.
        assertEquals("09120000001", ((isee.vitrin.tvl.models.User) profile.getSerializableExtra("user")).getPhone());
    }

    @Test
    public void appTilesOpenTheAppOrItsStoreAndTheAllAppsGrid() {
        // Installed at version 3 before the home opens, so the first Games tile opens the app
        // itself.
        Backend.install("com.example.chess", 3);
        MainActivity home = openHome();
        next();
        click(home, row(home, "Games").get(0));
        assertEquals("an installed game opens", "com.example.chess", next().getComponent().getPackageName());
        click(home, row(home, "Games").get(1));
        // Racing is not installed, so its tile opens its Play store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.racing", next().getDataString());
        click(home, row(home, "Stores").get(0));
        assertEquals("https://play.google.com/store/apps/details?id=" + MainFragment.PLAYSTORE_PACKAGE, next().getDataString());

        click(home, MainFragment.ADD_APP_LISTACTIVITY);
        Intent all = next();
        assertEquals(AppsActivity.class.getName(), className(all));
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, all).setup().get();
        GridView grid = apps.findViewById(R.id.appsGridView);
        int chess = -1;
        // The grid's items are AppDetail objects; chess is found by package name and clicked at
        // its position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((AppDetail) grid.getAdapter().getItem(i)).getPackageName().equals("com.example.chess"))
                chess = i;
        grid.performItemClick(null, chess, chess);
        assertEquals("com.example.chess", shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Picks the app (or delete) on the list that the home opened, and hands the result back. */
    private void answer(MainActivity home, Intent request, String packageName) {
        ApplicationList list = Robolectric.buildActivity(ApplicationList.class, request).setup().get();
        if (packageName == null) {
            list.findViewById(R.id.application_delete).performClick();
        } else {
            VerticalGridFragment grid = (VerticalGridFragment) list.getFragmentManager().findFragmentById(R.id.application_grid);
            ObjectAdapter apps = grid.getAdapter();
            // Grid items are package name strings, so equals picks the tile; a package not listed
            // clicks nothing, and the isFinishing check below then fails.
            for (int i = 0; i < apps.size(); i++)
                if (packageName.equals(apps.get(i)))
                    grid.getOnItemViewClickedListener().onItemClicked(null, apps.get(i), null, null);
        }
        assertTrue(list.isFinishing());
        // receiveResult matches the result to the request intent and runs the home's
        // onActivityResult; the looper is then idled so the row updates.
        shadowOf(home).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Backend.waitFor(() -> true);
    }

    /** Long-presses the tile of the apps row, as the remote would. */
    private void longPress(MainActivity home, Object tile) {
        ListRow appsRow = listRow(home, "My Apps");
        Presenter presenter = appsRow.getAdapter().getPresenter(tile);
        // The tile's view comes from the row's presenter and is bound to the package, so
        // performLongClick fires whatever handler the presenter attached.
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(home));
        presenter.onBindViewHolder(holder, tile);
        holder.view.performLongClick();
    }

    @Test
    public void theAppsRowAddsReplacesAndDeletesAndIsRebuiltOnTheNextStart() {
        Backend.install("com.example.chess", 1);
        Backend.install("com.example.racing", 1);
        Backend.install("com.example.notes", 1);
        MainActivity home = openHome();
        next();
        click(home, MainFragment.ADD_APP_PLUS);
        Intent add = next();
        // -1 marks a new slot rather than a position to replace.
        assertEquals(-1, add.getIntExtra("application", 0));
        answer(home, add, "com.example.chess");
        click(home, MainFragment.ADD_APP_PLUS);
        answer(home, next(), "com.example.racing");
        assertEquals("added at the front", java.util.Arrays.asList("applicaton_List", "addApp", "com.example.racing", "com.example.chess"), row(home, "My Apps"));

        longPress(home, "com.example.chess");
        Intent replace = next();
        // Chess sits at row position 3, after the two markers and racing, and the request names it
        // as 1, its place in the saved list; a long-pressed tile also offers delete.
        assertEquals(1, replace.getIntExtra("application", -1));
        assertTrue(replace.getBooleanExtra("show_delete", false));
        answer(home, replace, "com.example.notes");
        // Notes takes chess's place instead of going to the front.
        assertEquals(java.util.Arrays.asList("applicaton_List", "addApp", "com.example.racing", "com.example.notes"), row(home, "My Apps"));
        longPress(home, "com.example.racing");
        answer(home, next(), null);
        assertEquals(java.util.Arrays.asList("applicaton_List", "addApp", "com.example.notes"), row(home, "My Apps"));

        click(home, "com.example.notes");
        assertEquals("com.example.notes", next().getComponent().getPackageName());

        click(home, MainFragment.ADD_APP_PLUS);
        answer(home, next(), "com.example.chess");
        // Notes is uninstalled after being saved, so the rebuilt row leaves it out, while chess,
        // added last, is the only app left.
        shadowOf(context.getPackageManager()).removeActivity(new android.content.ComponentName("com.example.notes", "com.example.notes.Main"));
        shadowOf(context.getPackageManager()).removePackage("com.example.notes");
        MainActivity again = openHome();
        assertEquals("rebuilt from the saved list, without what is gone", java.util.Arrays.asList("applicaton_List", "addApp", "com.example.chess"), row(again, "My Apps"));
    }

    @Test
    public void notificationsAreCountedListedAndOpened() {
        // Stored before the home starts; with this value stored, the badge settles at 1.
        Utils.setNotifyPreference("4", context);
        MainActivity home = openHome();
        ImageBadgeView badge = home.findViewById(R.id.notifications);
        Backend.waitFor(() -> badge.getBadgeValue() == 1);
        RecyclerView list = home.findViewById(R.id.CustomTitle_rcycleNotify);
        // The list holds the two highlighted notifications and stays hidden until the badge is
        // clicked.
        assertEquals("the highlighted ones", 2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getVisibility());
        badge.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Measured and laid out at 400 by 400 so the RecyclerView creates view holders; without a
        // layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("newest first", NotifyTextActivity.class.getName(), className(shadowOf(home).getNextStartedActivity()));
        badge.performClick();
        assertEquals(View.GONE, list.getVisibility());

        // the unseen highlighted one opens by itself after the start
        long end = System.currentTimeMillis() + 10_000;
        Intent opened = null;
        // Polls for up to ten seconds, discarding other started intents, until the image screen
        // for notification 1 appears.
        while (opened == null && System.currentTimeMillis() < end) {
            Backend.waitFor(() -> true);
            for (Intent started; (started = next()) != null; )
                if (className(started).equals(NotifyImageActivity.class.getName()))
                    opened = started;
        }
        assertNotNull(opened);
        assertEquals(Integer.valueOf(1), ((isee.vitrin.tvl.models.Notification) opened.getSerializableExtra("notify")).getId());
    }

    @Test
    public void aFailedNotificationFetchIsAskedAgainAMinuteLater() throws Exception {
        // The notifications key is taken away so the title's first fetch fails, and kept so it can
        // be put back.
        org.json.JSONArray notes = (org.json.JSONArray) server.data.remove("notifications");
        // A plain activity hosts the title view alone, without the home's fragment or timers.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTitleView title = new CustomTitleView(host);
        host.setContentView(title);
        // settles runs up to 100 due main-thread tasks; true means the retry is not due now but
        // scheduled for later.
        assertTrue("no fetch waits to run at once", Backend.settles());
        server.data.put("notifications", notes);
        // One minute of looper time makes the retry due; it now finds the data and fills both
        // highlighted notifications.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        RecyclerView list = title.findViewById(R.id.CustomTitle_rcycleNotify);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
