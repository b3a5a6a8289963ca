/*
 * Robolectric tests of the profile screen, run against a local backend server that each test
 * starts in setUp and stops in tearDown. open() fetches the seeded user for one phone number from
 * that server over HTTP and hands it to ProfileActivity as the "user" extra, so the screen shows
 * only what the server holds. The tests cover the displayed fields, password checks on edit,
 * saving to the server and to preferences, logout, the notification list and the device
 * subscription code. After an action, a test reads results from the server, from shared
 * preferences, from the toast shadow or from the next started activity.
 */
package isee.vitrin.tvl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import isee.vitrin.tvl.Backend;
import isee.vitrin.tvl.R;
import isee.vitrin.tvl.controllers.UserCotroller;
import isee.vitrin.tvl.models.User;
import isee.vitrin.tvl.stub.BackendServer;
import isee.vitrin.tvl.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The application context; shared preferences opened through it by name are the ones the
     * activities read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Backend.knownBox();
        server = Backend.start();
    }

    @After
    public void tearDown() {
        // Every test gets its own server from setUp, so changes to server.data in one test do not
        // reach the next.
        Backend.stop(server);
    }

    private ProfileActivity open() {
        // The lookup goes to the TSCO path of this test's server; the same call is repeated later
        // to read back what the server stored.
        User sara = new UserCotroller(context, server.baseUrl() + "TSCO/").IsUserExist("09120000001");
        Intent intent = new Intent(context, ProfileActivity.class).putExtra("user", sara);
        // setup() runs create, start and resume, so the fields are filled before the activity is
        // returned.
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /**
     * EditText extends TextView, so this helper also reads the editable profile fields.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndSavesEdits() throws Exception {
        ProfileActivity profile = open();
        assertEquals("Sara Ahmadi", text(profile.getWindow().getDecorView(), R.id.profileNameText));
        assertEquals("sara@example.com", text(profile.getWindow().getDecorView(), R.id.profileEmailText));
        assertEquals("09120000001", text(profile.getWindow().getDecorView(), R.id.profilePhoneText));
        assertEquals("secret1", text(profile.getWindow().getDecorView(), R.id.profilePassText));
        assertTrue(((RadioButton) profile.findViewById(R.id.profileradioFemale)).isChecked());
        assertEquals("1370", ((Spinner) profile.findViewById(R.id.profile_SpinnerYear)).getSelectedItem());
        assertEquals("5", ((Spinner) profile.findViewById(R.id.profile_SpinnerMonth)).getSelectedItem());
        assertEquals("12", ((Spinner) profile.findViewById(R.id.profile_SpinnerDay)).getSelectedItem());
        assertEquals(Backend.SERIAL, text(profile.getWindow().getDecorView(), R.id.serialText));

        ((EditText) profile.findViewById(R.id.profileNameText)).setText("Sara A");
        // Changing the name alone is enough to enable the edit button.
        assertTrue(profile.findViewById(R.id.profileEditBtn).isEnabled());

        ((EditText) profile.findViewById(R.id.profilePassText)).setText("ab");
        ((EditText) profile.findViewById(R.id.profileRePassText)).setText("ab");
        // "ab" is refused for length, and the toast must include the value of MIN_PASS_LEN.
        profile.findViewById(R.id.profileEditBtn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(String.valueOf(ProfileActivity.MIN_PASS_LEN)));
        ((EditText) profile.findViewById(R.id.profilePassText)).setText("abcd");
        profile.findViewById(R.id.profileEditBtn).performClick();
        assertEquals(profile.getString(R.string.profile_passagainstRepass), ShadowToast.getTextOfLatestToast());
        // Neither refused click reached the server: it still returns the seeded name.
        assertEquals("refused edits are not saved", "Sara Ahmadi",
                new UserCotroller(context, server.baseUrl() + "TSCO/").IsUserExist("09120000001").getName());

        ((EditText) profile.findViewById(R.id.profileRePassText)).setText("abcd");
        profile.findViewById(R.id.profileradioMale).performClick();
        profile.findViewById(R.id.profileEditBtn).performClick();
        assertEquals(profile.getString(R.string.profile_updateSuccess), ShadowToast.getTextOfLatestToast());
        User saved = new UserCotroller(context, server.baseUrl() + "TSCO/").IsUserExist("09120000001");
        assertEquals("Sara A", saved.getName());
        assertEquals("abcd", saved.getPassword());
        assertEquals("male", saved.getGender());
        // The birthday is the three spinner selections joined by "/": 1370, 5 and 12 give
        // "1370/5/12".
        assertEquals("1370/5/12", saved.getBirthday());
        // A successful save also updates the cached user name.
        assertEquals("Sara A", context.getSharedPreferences("UserName", 0).getString("username", null));

        // the server refuses an edit of a user it does not know: no success is shown
        server.data.getJSONArray("users").getJSONObject(0).put("id", 99);
        // Earlier toasts are cleared so the count below reflects only this click.
        ShadowToast.reset();
        profile.findViewById(R.id.profileEditBtn).performClick();
        // Zero toasts means neither the success message nor any other message appeared.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void logoutClearsTheLoginAndOpensTheHome() {
        // The flag starts true; the read below defaults to true, so it passes only if logout
        // stored false.
        context.getSharedPreferences("UserLoginState", 0).edit().putBoolean("login", true).commit();
        ProfileActivity profile = open();
        profile.findViewById(R.id.profilelogout).performClick();
        assertFalse(context.getSharedPreferences("UserLoginState", 0).getBoolean("login", true));
        // The phone is stored as an empty string, not removed; a removed key would return the null
        // default.
        assertEquals("", context.getSharedPreferences("UserPhone", 0).getString("phone", null));
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void notificationsNewestFirstSeenGreyedAndOpenedOnClick() {
        // Stored before open() so the value is in place when the activity loads its notifications.
        Utils.setNotifyPreference("3", context);
        ProfileActivity profile = open();
        RecyclerView list = profile.findViewById(R.id.profile_rcycleNotify);
        // The list fills in the background; the test waits until four items are there.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Without an exact measure and a layout, the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        // The expected order, newest first.
        String[] titles = {"Text news", "Web page", "Video news", "Image news"};
        for (int i = 0; i < 4; i++)
            assertEquals(titles[i], text(list.findViewHolderForAdapterPosition(i).itemView, R.id.notify_title));
        int seen = profile.getResources().getColor(R.color.seenTextNotification);
        assertEquals(seen, ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.notify_title)).getCurrentTextColor());
        // Row 0 uses a colour other than the seen colour, so only row 1 is greyed.
        assertFalse(seen == ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notify_title)).getCurrentTextColor());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(NotifyTextActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnownSerialShowsTheSubscriptionCodeThatCanBeSentBySms() {
        Map<String, String> device = new HashMap<>();
        device.put("serial", Backend.SERIAL);
        device.put("filimoSubscriptionCode", "F-778899");
        // Registering the device under the box serial before open() lets the profile's device
        // lookup find a subscription code.
        server.devices.put(Backend.SERIAL, device);
        ProfileActivity profile = open();
        // The code panel turns visible only after that lookup returns.
        Backend.waitFor(() -> profile.findViewById(R.id.dcode).getVisibility() == View.VISIBLE);
        assertEquals("F-778899", text(profile.getWindow().getDecorView(), R.id.dcodeText));
        profile.findViewById(R.id.btn_copyCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("F-778899", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also makes the server record an SMS to the user's phone that ends with the code.
        assertTrue(server.lastSmsText("09120000001").endsWith("F-778899"));
    }
}
