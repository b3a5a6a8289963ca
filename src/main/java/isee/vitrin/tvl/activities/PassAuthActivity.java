/*
 * Password login screen. The phone field can be prefilled from NumAuthActivity, and the password
 * field becomes focusable only once the phone text reaches 11 characters. On Enter, UserCotroller
 * checks the phone and password pair. On success it writes the login flag, phone and name to three
 * preference files, opens ProfileActivity when the caller marked itself "main", and finishes.
 * Cancel and Home both return to MainActivity.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.controllers.UserCotroller;
import isee.vitrin.tvl.models.User;
import isee.vitrin.tvl.utils.Utils;

public class PassAuthActivity extends Activity {
    private UserCotroller userCotroller;

    private EditText auth2Phone;
    private EditText auth2Pass;

    private String parentActivityName = "";
    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_auth);

        // Reads the server base URL from preferences and falls back to the built-in default when
        // none has been saved.
        String serverIP = getApplicationContext()
                .getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE)
                .getString("serverCenterKey", "http://203.0.113.10:8000/TSCO/");
        userCotroller = new UserCotroller(this,serverIP);
        utils = new Utils();

        auth2Phone = findViewById(R.id.auth2PhoneText);
        auth2Pass = findViewById(R.id.auth2PassText);

        // Starts out empty so that a launch without extras never opens the profile screen.
        parentActivityName = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String phoneNumber = (String) extras.get(NumAuthActivity.AUTH_PASS_EXTRA);
            parentActivityName = (String) extras.get("from");
            if (phoneNumber != null) {
                auth2Phone.setText(phoneNumber);
                int phoneLen = phoneNumber.length();
                // An 11-character prefilled number lets the user start typing the password right
                // away, matching the threshold in the watcher below.
                if (phoneLen >= 11) {
                    auth2Pass.setFocusable(true);
                    auth2Pass.setFocusableInTouchMode(true);
                    auth2Pass.requestFocus();
                }
            }
        }


        // Re-evaluated after every edit. At 10 characters the password field is not focusable, and
        // at 11 it becomes focusable. requestFocus is called either way but only succeeds when the
        // field can take focus.
        auth2Phone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                int mphone = s.toString().length();
                if (mphone >= 11) {
                    auth2Pass.setFocusable(true);
                    auth2Pass.setFocusableInTouchMode(true);
                } else {
                    auth2Pass.setFocusable(false);
                    auth2Pass.setFocusableInTouchMode(false);
                }
                auth2Pass.requestFocus();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });


    }
    public void OnBtnAuth2Cancle(View view){
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
    /**
     * When nothing has focus it uses a fresh, unattached View, whose window token is null, as the
     * target of the hide request.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus == null)
            currentFocus = new View(this);
        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }


    public void OnBtnAuth2Enter(View view) {

        String MPhone = auth2Phone.getText().toString();
        String MPass = auth2Pass.getText().toString();
        // A null result means the phone and password pair was rejected.
        User user = userCotroller.IsUserExist_Pass(MPhone,MPass);

      if(user == null)
      {
          Toast.makeText(PassAuthActivity.this, getResources().getString(R.string.auth_invalid_userpass), Toast.LENGTH_SHORT).show();
      }
      else{

          // Only a caller that passed "from" = "main" gets the profile screen, which receives the
          // User object as the "user" extra.
          if (parentActivityName.equals("main")){
              Intent intent = new Intent(PassAuthActivity.this, ProfileActivity.class);
              intent.putExtra("user", user);
              startActivity(intent);
          }

          Toast.makeText(PassAuthActivity.this, getResources().getString(R.string.auth_LoginSuccess), Toast.LENGTH_LONG).show();
          // commit writes synchronously. The flag, phone and name go to three separate files under
          // the keys "login", "phone" and "username".
          SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences("UserLoginState", Context.MODE_PRIVATE).edit();
          editor1.putBoolean("login", true);
          editor1.commit();

          SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("UserPhone", Context.MODE_PRIVATE).edit();
          editor2.putString("phone", user.getPhone());
          editor2.commit();

          SharedPreferences.Editor editor3 = getApplicationContext().getSharedPreferences("UserName", Context.MODE_PRIVATE).edit();
          editor3.putString("username", user.getName());
          editor3.commit();
          finish();
        }
    }
    /**
     * Home returns to MainActivity, and the key event still reaches the default handling
     * afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME: {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            }
        }
        return super.dispatchKeyEvent(event);
    }

}
