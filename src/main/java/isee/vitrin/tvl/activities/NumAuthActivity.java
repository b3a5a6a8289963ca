/*
 * Handles sign-in by phone number through an SMS code. Once 11 or more characters are typed, focus
 * moves to the send button and the keyboard hides. Sending creates a random code, texts it through
 * Sms and opens CodeActivity for a result. On success, the user is looked up or created through
 * UserCotroller, which uses the saved server URL. Login state, phone and name are then saved to
 * shared preferences, and ProfileActivity opens only when the caller passed "from" = "main". The
 * other buttons go back to MainActivity or hand the typed number to PassAuthActivity.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.controllers.UserCotroller;
import isee.vitrin.tvl.models.Sms;
import isee.vitrin.tvl.models.User;
import isee.vitrin.tvl.utils.Utils;

import java.util.UUID;

public class NumAuthActivity extends Activity
{
    /**
     * Key under which the typed phone is passed to PassAuthActivity.
     */
    public static String AUTH_PASS_EXTRA = "InsertedPhone";
    private Button sendCodeBtn;
    private UserCotroller userCotroller;
    private Utils utils;
    private String phone;
    /**
     * Replaced on every send, so only the code from the latest SMS is handed to CodeActivity.
     */
    public int authcode;
    private EditText phoneEditText;
    private String parentActivityName="";

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_num_auth);
    cast();

    SharedPreferences SharedPreferences_getServerCenter = getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
    // A built-in default base URL is used when none has been saved.
    String ServerUrl = SharedPreferences_getServerCenter.getString("serverCenterKey","http://203.0.113.10:8000/api/");
    Bundle bundle = getIntent().getExtras();
    parentActivityName = "";
    if (bundle != null) {
        // Stays null when extras exist but carry no "from"; onActivityResult calls equals on this
        // value.
        parentActivityName = (String) bundle.get("from");
    }
    userCotroller = new UserCotroller(this, ServerUrl);
    utils = new Utils();
}

void cast() {
    sendCodeBtn = findViewById(R.id.authInsertButton);
    phoneEditText = findViewById(R.id.authPhoneText);

    phoneEditText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts every character, not only digits. For example, an 11-digit number moves focus
            // to the button, and deleting one digit makes the button unfocusable again.
            if (s.toString().length()>=11) {
                sendCodeBtn.setFocusable(true);
                sendCodeBtn.setFocusableInTouchMode(true);
                sendCodeBtn.requestFocus();
                hideKeyboard();
            } else {
                sendCodeBtn.setFocusable(false);
                sendCodeBtn.setFocusableInTouchMode(false);
                sendCodeBtn.requestFocus();
            }
        }
    });
}

public void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
    //Find the currently focused view, so we can grab the correct window token from it.
    View view = getCurrentFocus();
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
        view = new View(this);
    }
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
}

public void OnBtnAuthEnter(View v){
    // Kept in a field because onActivityResult uses it after CodeActivity returns.
    phone = phoneEditText.getText().toString();
    SendAuthenticateCode();
}

public void OnCancleBtn(View v)
{
    startActivity(new Intent(this,MainActivity.class));
    finish();
}

public void OnGotoAuth2Btn(View v)
{
Intent intent = new Intent(getApplicationContext(), PassAuthActivity.class);
intent.putExtra(AUTH_PASS_EXTRA, phoneEditText.getText().toString());
intent.putExtra("from",parentActivityName);
startActivity(intent);
finish();
}

private void SendAuthenticateCode() {
    authcode = utils.getAuthenticateKey();
    // The SMS body is the text from utils followed by the code digits, e.g. code 4821 is appended
    // as "4821".
    String smstxt = utils.getSMSText_Sendkey() + String.valueOf(authcode);

    SharedPreferences SharedPreferences_getsmsService = getApplicationContext().getSharedPreferences("smsServiceBox", MODE_PRIVATE);
    // Names which SMS service Sms uses; a fixed default applies when none is saved.
    String smsService = SharedPreferences_getsmsService.getString("smsServiceKey", "sepahan_gostar");

    Sms sms = new Sms(smsService, smstxt, phone);

    // An invalid number sends nothing and shows an error; a failed send shows a different error
    // and keeps the screen open.
    if (Sms.IsValidPhone(phone)) {
        if (sms.Send()) {
            Intent intent = new Intent(this, CodeActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("code", authcode);
            // onActivityResult checks only the result code, not this request code 11.
            startActivityForResult(intent, 11);
        } else {
            Toast.makeText(this, getResources().getString(R.string.send_code_error), Toast.LENGTH_SHORT).show();
        }
    } else {
        Toast.makeText(this, getResources().getString(R.string.Auth_enter_code_errr), Toast.LENGTH_SHORT).show();
    }
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
        // A null result means the number is unknown, so a new account is created with empty fields
        // and fixed defaults.
        User user = userCotroller.IsUserExist(phone);
        if (user == null) {
            user = new User();
            user.setName("");
            user.setEmail("");
            user.setPhone(phone);
            user.setGender("female");
            user.setBirthday("");
            user.setPassword("PASSWORD_PLACEHOLDER");
            User UL = userCotroller.Addusers_new(user);

            // A null result means creation failed; the screen stays open after the error toast.
            if (UL != null) {
                if (parentActivityName.equals("main")) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("user", UL);
                    // Only new users get a random OffCode passed to the profile screen.
                    intent.putExtra("OffCode", UUID.randomUUID().toString());
                    startActivity(intent);
                }
                Toast.makeText(this, getResources().getString(R.string.Auth_createUserSuccess), Toast.LENGTH_LONG).show();
                SharedPreferences UserLoginStateBox = getApplicationContext().getSharedPreferences("UserLoginState", MODE_PRIVATE);
                // commit writes synchronously, so the values are stored before finish runs.
                UserLoginStateBox.edit().putBoolean("login", true).commit();
                SharedPreferences UserPhoneBox =  getApplicationContext().getSharedPreferences("UserPhone", MODE_PRIVATE);
                UserPhoneBox.edit().putString("phone", user.getPhone()).commit();
                SharedPreferences username =  getApplicationContext().getSharedPreferences("UserName", MODE_PRIVATE);
                username.edit().putString("username",UL.getName()).commit();

                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.Auth_createUserErr), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (parentActivityName.equals("main")) {
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
            Toast.makeText(this, getResources().getString(R.string.auth_LoginSuccess), Toast.LENGTH_LONG).show();
            SharedPreferences UserLoginStateBox = getApplicationContext().getSharedPreferences("UserLoginState", MODE_PRIVATE);
            UserLoginStateBox.edit().putBoolean("login", true).commit();
            SharedPreferences UserPhoneBox =  getApplicationContext().getSharedPreferences("UserPhone", MODE_PRIVATE);
            UserPhoneBox.edit().putString("phone", user.getPhone()).commit();
            SharedPreferences username =  getApplicationContext().getSharedPreferences("UserName", MODE_PRIVATE);
            username.edit().putString("username",user.getName()).commit();
            finish();
        }
    }
}
@Override
public boolean dispatchKeyEvent( KeyEvent event )
{
    // Goes to MainActivity but still passes the event on to the normal dispatch.
    if ( event.getKeyCode() == KeyEvent.KEYCODE_HOME )
    {
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    return super.dispatchKeyEvent( event );
}
}
