/*
 * Robolectric tests of the setup wizard: WizardStep0Activity as entry, then steps 1 to 4 ending at
 * MainActivity. The entry screen fetches the server center URLs into preferences and polls with a
 * timer; openEntry waits until the server center is stored, and tearDown cancels the last entry
 * screen's timer. The entry's inner tasks (isExistTask, ServiceTask, ProductManagerTask) are run
 * directly against this test's server, with results read from the radio buttons, panel visibility
 * and the server's device records. Each step's buttons are checked for the screen they open and
 * the step number they save.
 */
package isee.vitrin.tvl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import isee.vitrin.tvl.Backend;
import isee.vitrin.tvl.R;
import isee.vitrin.tvl.stub.BackendServer;
import isee.vitrin.tvl.utils.Utils;
import isee.vitrin.tvl.wizards.WizardLEDActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/** The setup wizard, from its entry screen to the home. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * The last entry screen opened, kept so tearDown can cancel its timer.
     */
    private WizardStep0Activity entry;
    /**
     * Kept so a test can drive the entry screen through pause, stop and destroy.
     */
    private ActivityController<WizardStep0Activity> entryController;

    @Before
    public void setUp() throws Exception {
        Backend.knownBox();
        server = Backend.serve();
    }

    @After
    public void tearDown() {
        // Null when a test never opened the entry screen.
        if (entry != null)
            entry.timer.cancel();
        Backend.stop(server);
    }

    private WizardStep0Activity openEntry() {
        entryController = Robolectric.buildActivity(WizardStep0Activity.class).setup();
        entry = entryController.get();
        // The centers are fetched in the background; waiting for the server center means the URLs
        // the tests read are stored.
        Backend.waitFor(() -> !Utils.readPrefrences(context, "serverCenterBox", "serverCenterKey").isEmpty());
        return entry;
    }

    private static boolean checked(Activity screen, int id) {
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void entryShowsTheBoxFetchesTheCentersAndStartsAtTheSavedStep() {
        WizardStep0Activity screen = openEntry();
        assertEquals(Utils.getMacAddress("eth0"), ((TextView) screen.findViewById(R.id.macText)).getText().toString());
        assertEquals(Backend.SERIAL, ((TextView) screen.findViewById(R.id.serialText)).getText().toString());
        assertEquals(server.baseUrl() + "product-center/", Utils.readPrefrences(context, "productCenterBox", "productCenterKey"));

        // A saved step of 2 makes the start button open step 3, the one after it.
        context.getSharedPreferences("Wizards", 0).edit().putInt("step", 2).commit();
        screen.findViewById(R.id.start).performClick();
        assertEquals(WizardStep3Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Destroying the screen must also cancel its polling timer, as the next assertion checks.
        entryController.pause().stop().destroy();
        assertTrue("the polling ended with the screen", Backend.cancelled(screen.timer));
    }

    @Test
    public void theServiceCheckRegistersTheBoxAndTheExistenceCheckFindsIt() {
        WizardStep0Activity screen = openEntry();
        // The check URL is built from the analyze center the entry screen stored.
        String analyze = Utils.readPrefrences(context, "analyzeCenterBox", "analyzeCenterkey") + "analyze/getData/check";

        // Inner task classes need an outer instance, hence screen.new.
        screen.new isExistTask().execute(analyze);
        Backend.waitFor(() -> true);
        assertEquals("an unknown box shows its checks", View.VISIBLE, screen.findViewById(R.id.radioBtnReady).getVisibility());
        assertEquals("and, on Android 10, registers at the product center", "13", server.devices.get(Backend.SERIAL).get("launcherVersion"));
        assertTrue(checked(screen, R.id.radioBtnReady));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cOne1).getVisibility());

        // The first check registered the box, so a new entry screen now finds it known.
        WizardStep0Activity known = openEntry();
        known.new isExistTask().execute(analyze);
        Backend.waitFor(() -> true);
        assertEquals("a known box goes straight to its panels", View.VISIBLE, known.findViewById(R.id.cOne2).getVisibility());
        assertEquals(View.GONE, known.findViewById(R.id.radioBtnReady).getVisibility());

        // The registrations are cleared so ServiceTask's new one can be seen.
        server.devices.clear();
        known.new ServiceTask().execute(Utils.readPrefrences(context, "serverCenterBox", "serverCenterKey") + "genres/all");
        Backend.waitFor(() -> true);
        assertTrue(checked(known, R.id.radioBtnService));
        assertTrue(server.devices.containsKey(Backend.SERIAL));

        // An unknown serial is not registered by ProductManagerTask.
        ShadowBuild.setSerial("unknown");
        WizardStep0Activity unknown = openEntry();
        unknown.new ProductManagerTask().execute(server.baseUrl() + "product-center/product/setData");
        Backend.waitFor(() -> true);
        assertFalse("an unknown serial is not registered", checked(unknown, R.id.radioBtnReady));
        unknown.timer.cancel();
    }

    /**
     * Clicks the view and returns the intent it started, taking it off the shadow's queue.
     */
    private static Intent next(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * -1 when no step has been saved.
     */
    private int step() {
        return context.getSharedPreferences("Wizards", 0).getInt("step", -1);
    }

    @Test
    public void stepsMoveOnAndBackRecordingTheirStep() {
        WizardStep1Activity one = Robolectric.buildActivity(WizardStep1Activity.class).setup().get();
        // The language button opens the system settings screen by class name.
        assertEquals("com.android.tv.settings.system.LanguageActivity", next(one, R.id.step1_language).getComponent().getClassName());
        assertEquals(WizardStep0Activity.class.getName(), next(one, R.id.step1_back).getComponent().getClassName());
        // A fresh step 1 is built so each button is tested on an untouched screen.
        one = Robolectric.buildActivity(WizardStep1Activity.class).setup().get();
        assertEquals(WizardStep2Activity.class.getName(), next(one, R.id.step1_next).getComponent().getClassName());
        // Moving on from step 1 saves step 1.
        assertEquals(1, step());

        WizardStep2Activity two = Robolectric.buildActivity(WizardStep2Activity.class).setup().get();
        assertEquals("com.android.tv.settings.connectivity.NetworkActivity", next(two, R.id.step2_connect).getComponent().getClassName());
        assertEquals(WizardStep3Activity.class.getName(), next(two, R.id.step2_next).getComponent().getClassName());
        assertEquals(2, step());

        WizardStep3Activity three = Robolectric.buildActivity(WizardStep3Activity.class).setup().get();
        assertEquals(WizardLEDActivity.class.getName(), next(three, R.id.step3_lightbar).getComponent().getClassName());
        assertEquals(WizardStep2Activity.class.getName(), next(three, R.id.step3_back).getComponent().getClassName());
        three = Robolectric.buildActivity(WizardStep3Activity.class).setup().get();
        assertEquals(WizardStep4Activity.class.getName(), next(three, R.id.step3_next).getComponent().getClassName());
        assertEquals(3, step());

        WizardStep4Activity four = Robolectric.buildActivity(WizardStep4Activity.class).setup().get();
        assertEquals(WizardStep3Activity.class.getName(), next(four, R.id.step4_back).getComponent().getClassName());
        four = Robolectric.buildActivity(WizardStep4Activity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(four, R.id.step4_next).getComponent().getClassName());
        assertEquals(4, step());
        // The last step closes itself after opening the home.
        assertTrue(four.isFinishing());
    }
}
