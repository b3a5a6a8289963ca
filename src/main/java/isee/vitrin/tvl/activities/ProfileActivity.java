/*
 * Shows and edits the signed-in user's profile on a box: name, email, gender, birthday spinners
 * and password, plus the device serial, MAC address, a notification list and an optional
 * subscription-code panel. onCreate reads server addresses from SharedPreferences, takes the User
 * from the launching intent, binds views in cast(), fills them from that user, then wires
 * listeners and starts background lookups. Three AsyncTask subclasses fetch notifications, the
 * subscription code and a panel background image, and each writes its result back to views or
 * fields on the UI thread in onPostExecute. Edits only enable the save button; UpdateUserInProfile
 * copies the form back into currentuser and hands it to UserCotroller.
 */
package isee.vitrin.tvl.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.adapters.NotificationAdapter;
import isee.vitrin.tvl.controllers.NotificationController;
import isee.vitrin.tvl.controllers.UserCotroller;
import isee.vitrin.tvl.models.Notification;
import isee.vitrin.tvl.models.Sms;
import isee.vitrin.tvl.models.User;
import isee.vitrin.tvl.utils.Utils;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends Activity {

    EditText editTextName ;
    EditText editTextEmail  ;
    RadioGroup radioBtngroup_gender  ;
    RadioButton radioBtnMale  ;
    RadioButton radioBtnFemale  ;
    public Spinner spinnerYear , spinnerDay  , spinnerMonth;
    public ArrayAdapter<String> spinnerArrayAdapterDay;
    public ArrayAdapter<String> spinnerArrayAdapterYear;
    public ArrayAdapter<String> spinnerArrayAdapterMonth;
    public Button BtnEdit;
    public Button BtnLogout ;
    public Button BtnHome ;
    EditText editTextPass ;
    EditText editTextRepass  ;
    public int authcode ;
    public User currentuser;
    public String defaultStr ;
    TextView txtMacAddress ;
    TextView txtDeviceSerial ;
    ImageView imageView_profile_copyRight;
    public String m_day ;
    public String m_month ;
    public String m_year ;
    public static Integer MIN_PASS_LEN = 3  ;
    public Notification highligh_Notification ;
    private final String PATH_SYS = "/sys/bus/platform/drivers/fd6513_dev/awleds/led_flash";
    private boolean flagBreak = false;
    String TAG = "LedCtl";
    private Utils utils;
    public void setCurrentuser(User currentuser) { this.currentuser = currentuser; }

    public Notification getHighligh_Notification() {
        return highligh_Notification;
    }

    public void setHighligh_Notification(Notification highligh_Notification) {
        this.highligh_Notification = highligh_Notification;
    }
    private UserCotroller userCotroller;
    private LinearLayout m_dcode;
    private ImageButton mBtn_copyCode;
    private TextView m_dcodeText;

    /**
     * Backing list handed to notifyAdapter in onCreate; getAllNotifyTask replaces its contents in
     * place so the adapter keeps seeing the same list object.
     */
    private List<Notification> notifications=new ArrayList<>();
    private NotificationAdapter notifyAdapter;
    private RecyclerView recyclerView;
    /**
     * Gender sent on save, set from the stored user by setRadioSex and by the two radio click
     * listeners; stays "female" if the stored value is neither "male" nor "female".
     */
    private String  gender="female";

    RadioButton radioColorOff , radioColorLoop ;
    RadioButton radioColorBlue , radioColorGreen;
    RadioButton radioColorCyan ;
    RadioGroup radioGroup_LED;
    /**
     * Empty until getFilimoSubsCodeTsk gets a code from the server; the copy button does nothing
     * while it is empty.
     */
    private String filimo_code="";
    private NotificationController notificationController;
    private String GET_NOTIFICATION_API_URL;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        SharedPreferences sharedPreferencesServerCenter = getApplicationContext().getSharedPreferences("serverCenterBox", MODE_PRIVATE);
        // Base URL shared by both controllers; the literal is only the fallback used when
        // "serverCenterKey" has never been stored.
        GET_NOTIFICATION_API_URL= sharedPreferencesServerCenter.getString("serverCenterKey","http://203.0.113.10:8000/app/");

        utils=new Utils();

        userCotroller=new UserCotroller(this,GET_NOTIFICATION_API_URL);
        notificationController=new NotificationController(this,GET_NOTIFICATION_API_URL);
        recyclerView=findViewById(R.id.profile_rcycleNotify);
        // The adapter is built on the notifications field itself, which is why later updates
        // mutate that list rather than assigning a new one.
        notifyAdapter=new NotificationAdapter(notifications,this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(notifyAdapter);



        // The launching intent must carry a User under "user"; everything below dereferences
        // currentuser without a null check.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            currentuser = (User) bundle.get("user");
        }
        // cast() must run before any of the following lines, because they use the views and
        // spinner adapters it assigns.
        cast();
        getNotifications();
        editTextName.setText(currentuser.getName());
        editTextEmail.setText(currentuser.getEmail());
        editTextPass.setText(currentuser.getPassword());
        editTextRepass.setText(currentuser.getPassword());
        // Both password boxes are prefilled with the stored password, so UpdateUserInProfile
        // normally finds them non-empty and runs the password check on every save.
        setCombosBirthday(currentuser);
        setRadioSex(currentuser);
        TextView phone=findViewById(R.id.profilePhoneText);
        phone.setText(currentuser.getPhone());
        imagesLoad();

        OnTextChangeHandler();


        BtnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UpdateUserInProfile();
            }
        });

        mBtn_copyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filimo_code is only non-empty after a successful lookup, so the button is inert
                // until then.
                if(!TextUtils.isEmpty(filimo_code)){

                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip =ClipData.newPlainText("FilimoCode",filimo_code);
                    clipboard.setPrimaryClip(clip);
                    // The confirmation toast below appears whatever sendCodeToUserPhone reports;
                    // that method shows its own toast when sending fails or the number is
                    // rejected.
                    sendCodeToUserPhone(filimo_code);
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.codeSent), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Failures reading the serial or MAC are swallowed so the rest of the screen still loads,
        // leaving those labels unchanged.
        try {
            txtDeviceSerial.setText(Utils.getDeviceSerial());
            txtMacAddress.setText(Utils.getMacAddress("eth0"));

        }catch (Exception e ){}
        getFilimoSubscriptionCode(Utils.getDeviceSerial());

    }

    /**
     * Sends the code by SMS to the user's stored phone; an empty phone returns silently and any
     * exception becomes a generic toast.
     */
    public void sendCodeToUserPhone(String code){
try {
    if (TextUtils.isEmpty(currentuser.getPhone())) {
        return;
    }
    String filimoText = getResources().getString(R.string.filimo_code);
    // The message is the localized label, a CRLF line break, then the code itself.
    String text = filimoText + "\r\n" + code;
    // Chooses which SMS service to use from SharedPreferences, with the literal as the fallback
    // when no service has been stored.
    String filimoServer = getApplicationContext().getSharedPreferences("smsServiceBox", MODE_PRIVATE).getString("smsServiceKey", "sepahan_gostar");
    Sms sms = new Sms(filimoServer,text,currentuser.getPhone());
    // The phone format is checked before sending; an invalid number shows a toast and nothing is
    // sent.
    if(Sms.IsValidPhone(currentuser.getPhone())){
        if(!sms.Send()){
            Toast.makeText(ProfileActivity.this, getResources().getString(R.string.send_code_error), Toast.LENGTH_SHORT).show();
        }
    }else{
        Toast.makeText(ProfileActivity.this, getResources().getString(R.string.Auth_enter_code_errr), Toast.LENGTH_SHORT).show();
    }
}catch (Exception e){
    Toast.makeText(ProfileActivity.this, "SMS sending error", Toast.LENGTH_SHORT).show();
}
    }

    // Reads a system property through the hidden SystemProperties API
    private static Object getProperties(String key,String defValue){
        String value = defValue;
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            Object invoker = null;
            Method m = cl.getMethod("get", new Class[] { String.class, String.class });
            // The call passes a null receiver because SystemProperties.get is static; on any
            // reflection failure value keeps defValue, which is what gets returned and logged.
            Object result = m.invoke(invoker, new Object[] { key , value });
            value = (String)result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            Log.d("LedCtl", "getProperty:"+key+" defVal:"+value);
        }
        return value;
    }
    /**
     * Writes a system property through the same static SystemProperties API via reflection,
     * passing a null receiver; any failure is only printed, with no result reported to the caller.
     */
    public static void setProperties(String key,String value){
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            Object invoker = null;
            Method m = cl.getMethod("set", new Class[] { String.class, String.class });
            m.invoke(invoker, new Object[] { key , value });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Expects birthdays as "year/month/day", the same shape UpdateUserInProfile builds; a string
     * with fewer parts throws inside the try and leaves the spinners untouched.
     */
    public void setCombosBirthday(User user) {

        try {
            if (user.getBirthday() != "") {
                String[] dateOfBirthday = user.getBirthday().split("/");
                // For "1370/5/12" the year list built in cast() starts at "1340", so "1370" sits
                // at position 30 and "12" at day position 12 because the day list starts at "0".
                setSpinner(spinnerYear, spinnerArrayAdapterYear, dateOfBirthday[0]);
                setSpinner(spinnerMonth, spinnerArrayAdapterMonth, dateOfBirthday[1]);
                setSpinner(spinnerDay, spinnerArrayAdapterDay, dateOfBirthday[2]);
            }
        }catch (Exception e){

        }
    }

    private void imagesLoad() {
        try{
            SharedPreferences sharedPreferences_copyRight = getSharedPreferences("profileCopyRightBox", MODE_PRIVATE);
            String copyRight_address = sharedPreferences_copyRight.getString("profileCopyRightKey", null);
            if (copyRight_address != null) {
                Glide.with(this)
                        .load(copyRight_address)
                        .into(imageView_profile_copyRight);
            } else {
                imageView_profile_copyRight.setImageDrawable(getResources().getDrawable(R.drawable.copyright));
            }
        }catch (Exception e){
            System.out.println(e);
        }
    }

    /**
     * ArrayAdapter.getPosition matches by equals and returns -1 when the value is not in the list,
     * so the value must match an entry's text exactly.
     */
    void setSpinner(Spinner spinner, ArrayAdapter<String> spinnerArrayAdapter, String value) {
        int spinnerPosition = spinnerArrayAdapter.getPosition(value);
        spinner.setSelection(spinnerPosition);

    }

    /**
     * Any gender other than "male" or "female" leaves both radios unchecked and the gender field
     * at its default.
     */
    private void setRadioSex(User user) {

        if (user.getGender().equals("male")) {
            radioBtnMale.setChecked(true);
            gender="male";

        } else if (user.getGender().equals("female")) {
            radioBtnFemale.setChecked(true);
            gender="female";


        }
    }


    /**
     * Registers every edit listener; they only ever enable BtnEdit and nothing here disables it
     * again.
     */
    private void OnTextChangeHandler() {

        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Compares against currentuser, which UpdateUserInProfile overwrites, so after a
                // save the comparison is against the saved name.
                if (!currentuser.getName().equals(editable.toString())){
                    BtnEdit.setEnabled(true);
                }
            }
        });
        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (!currentuser.getEmail().equals(editable.toString())){
                    BtnEdit.setEnabled(true);
                }
            }
        });

        radioBtnMale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The field is updated before the comparison so a save always sends the last radio
                // clicked.
                gender="male";

                if (!currentuser.getGender().equals(gender))
                    BtnEdit.setEnabled(true);
            }
        });

        radioBtnFemale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gender="female";
                if (!currentuser.getGender().equals(gender))
                    BtnEdit.setEnabled(true);
            }
        });

        BtnLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // commit() writes synchronously, so MainActivity started below already sees the
                // logged-out state and the cleared phone and name.
                getApplicationContext().getSharedPreferences("UserLoginState",MODE_PRIVATE).edit().putBoolean("login",false).commit();
                getApplicationContext().getSharedPreferences("UserPhone",MODE_PRIVATE).edit().putString("phone","").commit();
                getApplicationContext().getSharedPreferences("UserName",MODE_PRIVATE).edit().putString("username","").commit();
                Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        BtnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Runs the normal back handling and then finishes explicitly.
                onBackPressed();
                finish();
            }
        });

        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(Color.BLACK);
                // Any spinner selection enables saving, whether or not the value differs from the
                // stored birthday.
                BtnEdit.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(Color.BLACK);
                BtnEdit.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextColor(Color.BLACK);
                BtnEdit.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        editTextPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });


    }

    private void cast() {
        spinnerYear = findViewById(R.id.profile_SpinnerYear);
        spinnerMonth = findViewById(R.id.profile_SpinnerMonth);
        spinnerDay = findViewById(R.id.profile_SpinnerDay);
        // The year list holds 1340 through 1398 inclusive, 59 entries, so birthdays outside that
        // range cannot be selected or restored.
        Integer Min_birtyear = 1340;
        Integer Max_birtyear = 1398;
        ArrayList<String> yearlist = new ArrayList<>();
        ArrayList<String> monthlist = new ArrayList<>();
        ArrayList<String> daylist = new ArrayList<>();
        for (int i = Min_birtyear; i <= Max_birtyear; i++) {
            yearlist.add(String.valueOf(i));
        }
        // Days run from "0" to "31", 32 entries, so position equals the day number.
        for (int i = 0; i <= 31; i++)
            daylist.add(String.valueOf(i));
        spinnerArrayAdapterYear = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, yearlist);
        // Month entries come from the R.array.Month resource, so stored month strings must match
        // those entries for setSpinner to find them.
        spinnerArrayAdapterMonth = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.Month));
        spinnerArrayAdapterDay = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, daylist);
        spinnerYear.setAdapter(spinnerArrayAdapterYear);
        spinnerMonth.setAdapter(spinnerArrayAdapterMonth);
        spinnerDay.setAdapter(spinnerArrayAdapterDay);
        editTextName = findViewById(R.id.profileNameText);
        editTextEmail= findViewById(R.id.profileEmailText);
        radioBtngroup_gender = findViewById(R.id.profileradioGroupGender);
        radioBtnMale = findViewById(R.id.profileradioMale);
        radioBtnFemale = findViewById(R.id.profileradioFemale);

        BtnEdit =findViewById(R.id.profileEditBtn);
        BtnLogout = findViewById(R.id.profilelogout);
        BtnHome =findViewById(R.id.profilehome);
        editTextPass =findViewById(R.id.profilePassText);
        editTextRepass =findViewById(R.id.profileRePassText);
        txtMacAddress =findViewById(R.id.macText);
        txtDeviceSerial =findViewById(R.id.serialText);
        m_dcode = findViewById(R.id.dcode);
        m_dcodeText = findViewById(R.id.dcodeText);
        mBtn_copyCode = findViewById(R.id.btn_copyCode);
        imageView_profile_copyRight = findViewById(R.id.copyright);
    }

    public void getFilimoSubscriptionCode(String serialNumber){
        // The lookup runs only when a real serial was read and the OS release string is exactly
        // "10"; otherwise the panel keeps its layout defaults.
        if (!"unknown".equals(serialNumber) &&Build.VERSION.RELEASE.equals("10")){
            new getFilimoSubsCodeTsk().execute(serialNumber);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class getFilimoSubsCodeTsk extends AsyncTask<String, Object, String > {

        @Override
        protected String  doInBackground(String... parameters) {

            try {
                // The base URL comes from "productCenterKey" with no fallback; if it is missing
                // the request URL is malformed and the catch below returns null.
                String base_url = getSharedPreferences("productCenterBox", MODE_PRIVATE).getString("productCenterKey", null);

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                // Posts the serial as a multipart form field named "serial" to base_url +
                // "product/check".
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("serial", parameters[0])
                        .build();
                Request request = new Request.Builder()
                        .url(base_url + "product/check")
                        .method("POST", body)
                        .build();
                Response response = client.newCall(request).execute();
                String responseBody = response.body().string();
                JSONObject jsonObject = new JSONObject(responseBody);
                // The server's "Result" string is the code itself, or "False" when there is none;
                // parse or network errors return null.
                String result = jsonObject.getString("Result");
                return result;

            } catch (Exception apexJSE) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String dcode) {
            super.onPostExecute(dcode);
            // Both null (failure) and "False" hide the whole code panel.
            if(dcode == null || TextUtils.equals(dcode, "False")){
                m_dcode.setVisibility(View.GONE);

            }else {
                // A stored image URL replaces the background asynchronously; without one the
                // bundled drawable is used immediately.
                String filimoAddress = getSharedPreferences("profileDcodeBox", MODE_PRIVATE).getString("profileDcodeKey", null);
                if (filimoAddress != null) {
                    new getDrawablefromUrlTask().execute(filimoAddress);

                } else {
                    m_dcode.setBackground(getResources().getDrawable(R.drawable.profile_dcode));
                }
                m_dcodeText.setText(dcode);
                // Storing the code here is what makes the copy button active.
                filimo_code=dcode;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class getAllNotifyTask extends AsyncTask<String, Object, List<Notification>> {

        @Override
        protected List<Notification> doInBackground(String... parameters) {
            try {
                List<Notification> notificationList = new ArrayList<>();
                // This task uses the com.squareup.okhttp client with a plain GET, unlike the
                // okhttp3 POST in getFilimoSubsCodeTsk.
                com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
                com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                        .url(parameters[0])
                        .build();
                String responseBody = client.newCall(request).execute().body().string();
                JSONArray jsonArray = new JSONArray(responseBody);
                // Entries that fail to parse come back null and are skipped rather than aborting
                // the whole list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Notification notification = Notification.getNotificationFromJsonObject(jsonArray.getJSONObject(i));
                    // only active notifications aimed at this build or at every box
                    if (notification != null && notification.getFlag() == 1
                            && (notification.getTarget().contains(Utils.getBuildVersion())
                            || notification.getTarget().equals("Tscobox"))) {
                        notificationList.add(notification);
                    }
                }
                return notificationList;
            } catch (Exception e) {
                // Returning null on any failure makes onPostExecute keep the list already shown.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Notification> notificationList) {
            if (notificationList != null) {
                notifications.clear();
                notifications.addAll(notificationList);
                // Sorting by Notification's natural order and then reversing shows the list in
                // descending order.
                Collections.sort(notifications);
                Collections.reverse(notifications);
                notifyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Downloads an image for the code panel's background; try-with-resources closes the stream on
     * every path, and any failure yields null so the panel stays as it was.
     */
    private class getDrawablefromUrlTask extends AsyncTask<String, Object, Drawable> {

        @Override
        protected Drawable doInBackground(String... parameters) {
            try (InputStream inputStream = new URL(parameters[0]).openConnection().getInputStream()) {
                Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                BitmapDrawable drawable = new BitmapDrawable(getResources(),bmp);
                return drawable;
            } catch (NetworkOnMainThreadException networkOnMainException) {
                System.out.println(networkOnMainException);
            } catch (Exception generalException) {
                System.out.println(generalException);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Drawable dr) {
            super.onPostExecute(dr);
            if (dr != null){
                // The panel is made visible here because this is the only place a downloaded
                // background is applied.
                m_dcode.setVisibility(View.VISIBLE);
                m_dcode.setBackground(dr);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a save; other results leave the profile as it was.
        if (resultCode == Activity.RESULT_OK) {
            UpdateUserInProfile();
        }
    }
    /**
     * Copies the form into currentuser before validating the password, so an invalid password
     * returns early with those in-memory changes already made but not sent.
     */
    private void UpdateUserInProfile(){
        currentuser.setName(editTextName.getText().toString());
        currentuser.setEmail(editTextEmail.getText().toString());
        currentuser.setGender(gender);
        m_year = spinnerYear.getSelectedItem().toString();
        m_month = spinnerMonth.getSelectedItem().toString();
        m_day = spinnerDay.getSelectedItem().toString();
        // Builds "year/month/day" from spinner text, e.g. "1370/5/12", the format
        // setCombosBirthday splits on.
        String userBirthday = m_year + "/" + m_month + "/" +m_day;
        currentuser.setBirthday(userBirthday);
         // Validation runs if either box has text; with both empty the stored password is kept
         // unchanged.
         if(!editTextRepass.getText().toString().isEmpty() || !editTextPass.getText().toString().isEmpty()) {

             if (checkValidationPassword()) {

                 currentuser.setPassword(editTextPass.getText().toString());
             }
             else{
                 return;
             }
        }


        // The cached "username" preference, which logout clears, is refreshed only when
        // UserCotroller reports success.
        if( userCotroller.UpdateUser(currentuser)) {
            getApplicationContext().getSharedPreferences("UserName",MODE_PRIVATE).edit().putString("username",currentuser.getName()).commit();
            Toast.makeText(ProfileActivity.this, getResources().getString(R.string.profile_updateSuccess), Toast.LENGTH_SHORT).show();


        }

    }

/**
 * Length is checked first, so a two-character password like "ab" gets the length toast even when
 * the boxes match; "abc" in both boxes passes with MIN_PASS_LEN 3.
 */
private  boolean checkValidationPassword(){
    String repass = editTextRepass.getText().toString();
    String pass = editTextPass.getText().toString();
    if (editTextPass.getText().toString().length() < MIN_PASS_LEN) {
        // The message wraps the minimum length between two localized strings.
        Toast.makeText(ProfileActivity.this, getResources().getString(R.string.profile_passChartxt) + MIN_PASS_LEN +getResources().getString(R.string.profile_passchar), Toast.LENGTH_SHORT).show();
        return false;
    } else {
        if (!editTextRepass.getText().toString().equals(editTextPass.getText().toString())) {
            Toast.makeText(ProfileActivity.this, getResources().getString(R.string.profile_passagainstRepass), Toast.LENGTH_SHORT).show();
            return false;
        } else {
       return true;
        }
    }
}

    /**
     * Notifications are fetched only when "notifyCenterKey" is stored; the request URL is that
     * base plus "getnotify".
     */
    private void getNotifications() {
        String notifyCenter = getApplicationContext().getSharedPreferences("notifyCenterBox", MODE_PRIVATE).getString("notifyCenterKey", null);
        if (notifyCenter != null) {
            String notifyUrl = notifyCenter + "getnotify";
            new getAllNotifyTask().execute(notifyUrl);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


    /**
     * A HOME key event opens MainActivity and finishes this screen; the event still goes on to the
     * default dispatch afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // The key action is not checked, so this branch runs for each HOME event delivered here,
        // down or up.
        if (keyCode==KeyEvent.KEYCODE_HOME)
        {

            startActivity(new Intent(ProfileActivity.this, MainActivity.class));
            finish();
        }
        return super.dispatchKeyEvent(event);

    }

}
