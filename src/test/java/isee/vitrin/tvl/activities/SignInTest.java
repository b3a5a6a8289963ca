/*
 * Robolectric tests of sign-in: a phone number on NumAuthActivity, an SMS code on CodeActivity, a
 * password on PassAuthActivity, and the prompt dialog that opens sign-in. Each test runs against
 * its own local backend server, which records the SMS texts it would send; code() takes the
 * sign-in code from the last one. Robolectric does not pass results between activities, so the
 * tests build each next screen from the recorded intent and hand its result back with
 * receiveResult. Sign-in state is checked through the UserLoginState, UserPhone and UserName
 * preferences.
 */
package isee.vitrin.tvl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import isee.vitrin.tvl.Backend;
import isee.vitrin.tvl.R;
import isee.vitrin.tvl.dialogs.PlayMovieAlert_Dialog;
import isee.vitrin.tvl.models.User;
import isee.vitrin.tvl.stub.BackendServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in by SMS code and by password, and the prompt that leads to it. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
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
     * With "from" set to "main", a successful sign-in opens the profile; the second part of the
     * first test shows that an empty value does not.
     */
    private NumAuthActivity numAuth(String from) {
        return Robolectric.buildActivity(NumAuthActivity.class, new Intent(context, NumAuthActivity.class).putExtra("from", from)).setup().get();
    }

    /**
     * The code is the last four characters of the latest SMS to that phone, so a text ending in
     * "5821" gives "5821"; with no SMS the result is null.
     */
    private String code(String phone) {
        String text = server.lastSmsText(phone);
        return text == null ? null : text.substring(text.length() - 4);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void codeSignInCreatesTheUserAndOpensTheProfile() throws Exception {
        NumAuthActivity numAuth = numAuth("main");
        ((EditText) numAuth.findViewById(R.id.authPhoneText)).setText("09351112233");
        numAuth.findViewById(R.id.authInsertButton).performClick();
        String sent = code("09351112233");
        // Four digits, and the first is never zero.
        assertTrue(sent.matches("[1-9][0-9]{3}"));

        // The send button started the code screen; building it from this intent gives it the
        // extras NumAuthActivity put there.
        Intent toCode = shadowOf(numAuth).getNextStartedActivity();
        assertEquals(CodeActivity.class.getName(), toCode.getComponent().getClassName());
        CodeActivity codeScreen = Robolectric.buildActivity(CodeActivity.class, toCode).setup().get();
        EditText codeText = codeScreen.findViewById(R.id.codeInsertText);
        // This picks a wrong code that always differs from the sent one: 4321 if 1234 was sent,
        // otherwise 1234. Setting the text alone triggers the check; no button is pressed.
        codeText.setText(sent.equals("1234") ? "4321" : "1234");
        assertEquals(string(R.string.auth_invalid_insertcode), ShadowToast.getTextOfLatestToast());
        assertFalse(codeScreen.isFinishing());
        codeText.setText(sent);
        // The right code closes the screen with RESULT_OK.
        assertTrue(codeScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(codeScreen).getResultCode());

        // Delivers the code screen's result to NumAuthActivity, which then creates the user and
        // opens the profile.
        shadowOf(numAuth).receiveResult(toCode, Activity.RESULT_OK, shadowOf(codeScreen).getResultIntent());
        Intent toProfile = shadowOf(numAuth).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        User created = (User) toProfile.getSerializableExtra("user");
        assertEquals("09351112233", created.getPhone());
        // Counts users in the server's own data, not anything cached by the app.
        assertEquals("the server knows the new user", 2, server.data.getJSONArray("users").length());
        assertTrue(context.getSharedPreferences("UserLoginState", 0).getBoolean("login", false));
        assertEquals("09351112233", context.getSharedPreferences("UserPhone", 0).getString("phone", null));

        // a known number signs in as that user, and without "from" = "main" no profile opens
        NumAuthActivity again = numAuth("");
        ((EditText) again.findViewById(R.id.authPhoneText)).setText("09120000001");
        again.findViewById(R.id.authInsertButton).performClick();
        // An empty result intent is enough here, so this path needs no extras from the code
        // screen.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(again).getNextStartedActivity());
        // The name comes from the server's existing record for this phone.
        assertEquals("Sara Ahmadi", context.getSharedPreferences("UserName", 0).getString("username", null));
        assertTrue(again.isFinishing());
    }

    @Test
    public void anInvalidNumberSendsNothing() {
        NumAuthActivity numAuth = numAuth("main");
        ((EditText) numAuth.findViewById(R.id.authPhoneText)).setText("0912345");
        numAuth.findViewById(R.id.authInsertButton).performClick();
        assertEquals(string(R.string.Auth_enter_code_errr), ShadowToast.getTextOfLatestToast());
        assertTrue(server.sentSms.isEmpty());
        assertNull(shadowOf(numAuth).getNextStartedActivity());
    }

    @Test
    public void resendIsEnabledWhenTheCountdownEndsAndSendsANewCode() {
        // The code screen is built directly with a known phone and code, without NumAuthActivity.
        Intent intent = new Intent(context, CodeActivity.class).putExtra("phone", "09351112233").putExtra("code", 1111);
        CodeActivity codeScreen = Robolectric.buildActivity(CodeActivity.class, intent).setup().get();
        assertFalse(codeScreen.findViewById(R.id.codeResendButton).isEnabled());
        // Advancing the main looper's clock by 62 seconds runs out the countdown that keeps resend
        // disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertTrue(codeScreen.findViewById(R.id.codeResendButton).isEnabled());
        codeScreen.findViewById(R.id.codeResendButton).performClick();
        // Resend replaces authcode with the new code, which must match the latest SMS.
        assertEquals(String.valueOf(codeScreen.authcode), code("09351112233"));
        ((EditText) codeScreen.findViewById(R.id.codeInsertText)).setText(code("09351112233"));
        assertTrue(codeScreen.isFinishing());
    }

    @Test
    public void passwordSignIn() throws Exception {
        // AUTH_PASS_EXTRA carries the phone number to check the password against.
        Intent intent = new Intent(context, PassAuthActivity.class).putExtra(NumAuthActivity.AUTH_PASS_EXTRA, "09120000001").putExtra("from", "main");
        PassAuthActivity pass = Robolectric.buildActivity(PassAuthActivity.class, intent).setup().get();
        ((EditText) pass.findViewById(R.id.auth2PassText)).setText("wrong");
        // The handler is called with a null view, so it must not use its argument.
        pass.OnBtnAuth2Enter(null);
        assertEquals(string(R.string.auth_invalid_userpass), ShadowToast.getTextOfLatestToast());
        // The flag stays unset, so the default false is read.
        assertFalse(context.getSharedPreferences("UserLoginState", 0).getBoolean("login", false));
        assertNull(shadowOf(pass).getNextStartedActivity());

        ((EditText) pass.findViewById(R.id.auth2PassText)).setText("secret1");
        pass.OnBtnAuth2Enter(null);
        assertEquals("Sara Ahmadi", ((User) shadowOf(pass).getNextStartedActivity().getSerializableExtra("user")).getName());
        assertTrue(context.getSharedPreferences("UserLoginState", 0).getBoolean("login", false));
        assertEquals("09120000001", context.getSharedPreferences("UserPhone", 0).getString("phone", null));
        assertTrue(pass.isFinishing());

        // signs that an address reads as its own are sent as typed
        server.data.getJSONArray("users").getJSONObject(0).put("password", "gol #1");
        // The same intent is reused, so the phone and "from" are unchanged.
        PassAuthActivity again = Robolectric.buildActivity(PassAuthActivity.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.auth2PassText)).setText("gol #1");
        again.OnBtnAuth2Enter(null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void thePromptOpensSignInOrCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayMovieAlert_Dialog prompt = new PlayMovieAlert_Dialog();
        // The dialog starts sign-in through this context, which is why the host's shadow records
        // the started activity.
        prompt.setContext(host);
        prompt.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        prompt.show(host.getFragmentManager(), "");
        // Idling commits the fragment transaction so getView is not null.
        shadowOf(Looper.getMainLooper()).idle();
        prompt.getView().findViewById(R.id.AlertDlg_BtnPositive).performClick();
        assertEquals(NumAuthActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        PlayMovieAlert_Dialog no = new PlayMovieAlert_Dialog();
        no.setContext(host);
        no.show(host.getFragmentManager(), "no");
        shadowOf(Looper.getMainLooper()).idle();
        no.getView().findViewById(R.id.AlertDlg_BtnNegative).performClick();
        // A second idle lets the dismissal complete before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(no.isAdded());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
