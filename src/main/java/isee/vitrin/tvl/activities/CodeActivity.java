/*
 * Checks a 4-digit verification code typed by the user against the code passed in by the caller,
 * and can send a fresh code by SMS. The caller must supply a "phone" String extra and a "code" int
 * extra. onCreate reads them, binds the views, starts a 61-second countdown and watches the input
 * field. When the text reaches 4 characters it is compared with authcode as a decimal string, and
 * a match returns RESULT_OK to the caller and finishes. When the countdown ends the resend button
 * is enabled, and pressing it makes and sends a new code and restarts the timer.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.Sms;
import isee.vitrin.tvl.utils.Utils;

public class CodeActivity extends Activity {
    CountDownTimer downTimer;
    TextView downCounterTXT;
    Button reSendBTN;
    public String userphone;
    public EditText insertText;
    /**
     * Starts as the caller's "code" extra and is replaced on each resend, so an earlier code stops
     * matching.
     */
    public int authcode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        Bundle bundle = getIntent().getExtras();
        userphone = (String) bundle.get("phone");
        authcode = (int) bundle.get("code");
        // cast must run before StartTimer and before the watcher is added, because both touch the
        // bound views.
        cast();
        StartTimer();
        insertText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs only at exactly 4 characters: "123" does nothing, "1234" is
                // checked, and "12345" is not checked.
                if (s.toString().length() == 4) {
                    if ((IsValidCode(s.toString()))) {
                        // Authentication done
                        Intent resultIntent = getIntent();
                        // The launching intent is returned unchanged, so the caller gets back its
                        // own phone and code extras as the result data.
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else {
                        Toast.makeText(CodeActivity.this, getResources().getString(R.string.auth_invalid_insertcode), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void StartTimer() {
        // Runs for 61000 ms with a tick every 1000 ms. Each tick shows the remaining whole seconds
        // by integer division, so 59500 ms remaining shows 59.
        downTimer = new CountDownTimer(61000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                downCounterTXT.setText((String.valueOf(millisUntilFinished / 1000)) + " ثانیه تا امکان درخواست مجدد کد تایید");
            }

            @Override
            public void onFinish() {
                reSendBTN.setEnabled(true);
            }
        };
        downTimer.start();
    }

    private void cast() {
        downCounterTXT = findViewById(R.id.codetext_down_counter);
        reSendBTN = findViewById(R.id.codeResendButton);
        insertText = findViewById(R.id.codeInsertText);
    }

    public void OnBtnResend(View view) {
        // Disabling first blocks another resend until the new countdown finishes. Clearing the
        // field keeps a half-typed old code from being checked.
        reSendBTN.setEnabled(false);
        insertText.setText("");
        SendAuthenticateCode();
        StartTimer();
    }

    private void SendAuthenticateCode() {
        Utils utils = new Utils();
        // authcode is replaced before sending, so IsValidCode compares against the newly sent code
        // whether or not sending succeeds.
        authcode = utils.getAuthenticateKey();
        String msgText = utils.getSMSText_Sendkey() + String.valueOf(authcode);
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("smsServiceBox", MODE_PRIVATE);
        // The SMS account name comes from the "smsServiceBox" preferences, with a fixed fallback
        // name when the key is unset.
        String smsService_username = sharedPrefs.getString("smsServiceKey", "demo_sms_account");
        Sms ps = new Sms(smsService_username, msgText, userphone);
        Boolean result = ps.Send();
        // The result only chooses which toast is shown; authcode and the timer are updated either
        // way.
        if (result) {
            Toast.makeText(CodeActivity.this, "Authentication Code Sent", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(CodeActivity.this, "please try again !!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens MainActivity without finishing this screen or setting a result.
     */
    public void OnBtnCodeCancel(View view) {
        Intent intent = new Intent(CodeActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Compares decimal strings, so an input with a leading zero, such as "0123", never equals a
     * stored 123.
     */
    public Boolean IsValidCode(String usercode) {
        if (String.valueOf(authcode).equals(usercode))
            return true;
        else
            return false;

    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The home key returns to the main screen
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                Intent intent = new Intent(CodeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }

        // The home key is still passed on to the default dispatch after this screen finishes.
        return super.dispatchKeyEvent(event);

    }
}
