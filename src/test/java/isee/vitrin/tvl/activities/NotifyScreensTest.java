/*
 * Opens the notification screens that Utils.notifySelector chooses, under Robolectric and against
 * a stub backend that is rebuilt for each test. The open helper builds a plain activity, routes a
 * notification through notifySelector, and then builds whatever activity the resulting intent
 * names, so these tests also check the routing. The tests cover how each detail type is shown and
 * where the more button leads for URL, package and intent links. They also cover which buttons
 * mark a notification as seen in the shared preferences, and which user actions reach the stub's
 * notify report list. Stub notifications 1 to 4 are used by their position, and several tests
 * change their fields before opening them.
 */
package isee.vitrin.tvl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import isee.vitrin.tvl.Backend;
import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.Notification;
import isee.vitrin.tvl.stub.BackendServer;
import isee.vitrin.tvl.utils.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The notification screens that Utils.notifySelector routes to, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotifyScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Backend.knownBox is called before the stub starts; the reporting test expects reports to
        // carry Backend.SERIAL.
        Backend.knownBox();
        server = Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop(server);
    }

    private Notification notification(int id) throws Exception {
        // Ids start at 1, so notification n is taken from array index n minus 1; the record is
        // read fresh each time, so edits made to the stub data show up in the next call.
        JSONObject json = server.data.getJSONArray("notifications").getJSONObject(id - 1);
        return Notification.getNotificationFromJsonObject(json);
    }

    /** Routes the notification as the app does and opens the screen it asked for. */
    private Activity open(Notification notification) {
        // A throwaway activity acts as the caller, so its shadow records the intent that
        // notifySelector starts.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.notifySelector(notification, home);
        Intent started = shadowOf(home).getNextStartedActivity();
        // Checks that the routed intent carries the notification under the "notify" extra, which
        // the screens read.
        assertEquals(notification, started.getSerializableExtra("notify"));
        // The screen is built from the routed intent itself, so a wrong target class or missing
        // extra fails here.
        return Robolectric.buildActivity(classOf(started), started).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A missing class becomes an AssertionError, so callers need not handle
            // ClassNotFoundException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wrapping keeps the missing class name in the failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachDetailTypeOpensItsScreenWithTitleMessageAndDetail() throws Exception {
        // Notifications 1 to 4 route to the image, video, web page and text screens, in that
        // order.
        Activity image = open(notification(1));
        assertTrue(image instanceof NotifyImageActivity);
        assertEquals("Image news", ((TextView) image.findViewById(R.id.notifyTitle)).getText().toString());
        assertEquals("پیام Image news", ((TextView) image.findViewById(R.id.notifyMessage)).getText().toString());
        ImageView picture = image.findViewById(R.id.main);
        // The picture loads asynchronously, so the test waits until the ImageView has a drawable
        // instead of checking at once.
        Backend.waitFor(() -> picture.getDrawable() != null);

        Activity video = open(notification(2));
        assertTrue(video instanceof NotifyVideoActivity);
        SimpleExoPlayerView player = video.findViewById(R.id.main);
        Backend.waitFor(() -> player.getPlayer().isPlaying());
        // The player must be playing the notification's details string as its media URI.
        assertEquals(notification(2).getDetails(), player.getPlayer().getMediaSource().getUri().toString());

        Activity page = open(notification(3));
        assertTrue(page instanceof NotifyUrlActivity);
        LinearLayout pageBox = page.findViewById(R.id.main);
        // The page screen adds a WebView as the first child of its main box and loads the details
        // into it.
        assertEquals(notification(3).getDetails(), shadowOf((android.webkit.WebView) pageBox.getChildAt(0)).getLastLoadedUrl());

        Activity text = open(notification(4));
        assertTrue(text instanceof NotifyTextActivity);
        LinearLayout textBox = text.findViewById(R.id.main);
        assertEquals("متن کامل خبر", ((TextView) textBox.getChildAt(0)).getText().toString());

        // a video notice without its video plays nothing and closes cleanly, as does a bare screen
        server.data.getJSONArray("notifications").getJSONObject(1).put("details", "");
        // The details of notification 2 are cleared in the stub record before the notification is
        // rebuilt, so the video screen gets a notice with no video.
        Intent silent = new Intent(context, NotifyVideoActivity.class).putExtra("notify", notification(2));
        ActivityController<NotifyVideoActivity> quiet = Robolectric.buildActivity(NotifyVideoActivity.class, silent).setup();
        // With nothing to play, no player is created, and the pause, stop and destroy steps that
        // follow must still run without one.
        assertNull(quiet.get().player);
        quiet.pause().stop().destroy();
        // A screen started with no extras must also go through its whole lifecycle without
        // throwing.
        Robolectric.buildActivity(NotifyVideoActivity.class).setup().pause().stop().destroy();
    }

    @Test
    public void theGeneralScreenFetchesTheLatestNoticeAndFollowsItsLink() {
        // notifyType is static and outlives each test, so it is reset so that NotifyActivity
        // fetches the latest notice itself.
        NotifyActivity.notifyType = null;
        NotifyActivity screen = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        // The title arrives from the backend, so the test waits until it shows the first notice.
        Backend.waitFor(() -> ((TextView) screen.findViewById(R.id.notifyTitle)).getText().toString().equals("Image news"));
        screen.findViewById(R.id.notifyButton).performClick();
        assertEquals("https://news.example/1", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNoAppToTakeTheLinkMoreSaysWhyAndCloses() throws Exception {
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves a started intent, which is the case each click below must handle.
        shadowOf((Application) context).checkActivities(true);
        JSONArray all = server.data.getJSONArray("notifications");
        for (String type : new String[]{"Url", "Package"})
            for (int id = 1; id <= 4; id++) {
                // Every notification is given each link type in turn: 2 types times 4
                // notifications make 8 cases, each with its own URL or an uninstalled package.
                all.getJSONObject(id - 1).put("linkType", type).put("storeName", "google")
                        .put("link", type.equals("Url") ? "https://news.example/" + id : "com.example.notinstalled");
                Activity screen = open(notification(id));
                // Toasts shown while opening are dropped, so the count covers only the click.
                ShadowToast.reset();
                screen.findViewById(R.id.notifyButton).performClick();
                // The message names the case, such as "Package 3", so a failure shows which case
                // it was.
                assertEquals(type + " " + id, 1, ShadowToast.shownToastCount());
                assertTrue(screen.isFinishing());
            }
    }

    @Test
    public void moreFollowsTheLinkByItsTypeThenMarksItSeenAndCloses() throws Exception {
        Activity url = open(notification(1));
        url.findViewById(R.id.notifyButton).performClick();
        Intent web = shadowOf(url).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://news.example/1", web.getDataString());
        assertTrue(url.isFinishing());
        // Following the link also records notification 1 as the last one seen.
        assertTrue(Utils.isNotifyLastSeen("1", context));

        // not installed, Bazaar store
        Activity bazaar = open(notification(2));
        bazaar.findViewById(R.id.notifyButton).performClick();
        Intent store = shadowOf(bazaar).getNextStartedActivity();
        assertEquals("bazaar://details?id=com.example.chess", store.getDataString());
        // For an uninstalled app and the bazaar store name, the store intent is pinned to the
        // Bazaar app package.
        assertEquals("com.farsitel.bazaar", store.getPackage());

        // not installed, another store, or none named
        Activity play = open(notification(4));
        play.findViewById(R.id.notifyButton).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notinstalled",
                shadowOf(play).getNextStartedActivity().getDataString());
        Notification unnamed = notification(4);
        // storeName is set through reflection to null, and a missing store name must give the same
        // Play Store web link.
        ReflectionHelpers.setField(unnamed, "storeName", null);
        Activity none = open(unnamed);
        none.findViewById(R.id.notifyButton).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notinstalled",
                shadowOf(none).getNextStartedActivity().getDataString());

        // installed: the app itself opens
        Backend.install("com.example.chess", 1);
        // Once the stub has the package installed, the more button starts that app instead of a
        // store page.
        Activity installed = open(notification(2));
        installed.findViewById(R.id.notifyButton).performClick();
        assertEquals("com.example.chess", shadowOf(installed).getNextStartedActivity().getComponent().getPackageName());

        Activity intent = open(notification(3));
        intent.findViewById(R.id.notifyButton).performClick();
        // Notification 3's link opens this app's own MainActivity by component name.
        assertEquals(new ComponentName("isee.vitrin.tvl", "isee.vitrin.tvl.activities.MainActivity"),
                shadowOf(intent).getNextStartedActivity().getComponent());
        assertTrue(Utils.isNotifyLastSeen("3", context));
    }

    @Test
    public void ignoreMarksItSeenAndLaterDoesNot() throws Exception {
        Activity later = open(notification(4));
        later.findViewById(R.id.laterNotifyButton).performClick();
        assertTrue(later.isFinishing());
        // Later closes the screen but leaves the notification unseen, so it can be shown again.
        assertFalse(Utils.isNotifyLastSeen("4", context));

        Activity ignore = open(notification(4));
        ignore.findViewById(R.id.ignoreNotifyButton).performClick();
        assertTrue(ignore.isFinishing());
        assertTrue(Utils.isNotifyLastSeen("4", context));
    }

    @Test
    public void eachActionIsReportedToTheNotifyCenterOnlyFromAKnownBox() throws Exception {
        // The phone stored here is expected in every report.
        context.getSharedPreferences("UserPhone", 0).edit().putString("phone", "09120000001").commit();
        Activity screen = open(notification(1));
        screen.findViewById(R.id.ignoreNotifyButton).performClick();
        // Reports are sent in the background; opening gives a "view" report and ignoring gives a
        // "close" one, so two are awaited.
        Backend.waitFor(() -> server.notifyReports.size() == 2);
        Map<String, String> view = server.notifyReports.get(0);
        assertEquals("view", view.get("userActionType"));
        assertEquals(Backend.SERIAL, view.get("serial"));
        assertEquals("09120000001", view.get("phone"));
        assertEquals("1", view.get("notifyId"));
        assertEquals("close", server.notifyReports.get(1).get("userActionType"));

        // Each of notifications 2 to 4 adds a view report and a click report: 2 plus 3 times 2
        // gives 8.
        for (int id = 2; id <= 4; id++) {
            Activity other = open(notification(id));
            other.findViewById(id == 4 ? R.id.notifyButton : R.id.laterNotifyButton).performClick();
        }
        Backend.waitFor(() -> server.notifyReports.size() == 8);
        // Index 3 is notification 2's later click, after its view at index 2; index 7 is
        // notification 4's more click, after its view at index 6.
        assertEquals("remindLater", server.notifyReports.get(3).get("userActionType"));
        assertEquals("moreInfo", server.notifyReports.get(7).get("userActionType"));

        // Build.VERSION.RELEASE is overwritten, and opening and ignoring another notice must then
        // leave the count at 8.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "RELEASE", "11");
        open(notification(4)).findViewById(R.id.ignoreNotifyButton).performClick();
        assertEquals("an unknown serial sends nothing", 8, server.notifyReports.size());
    }
}
