/*
 * Shows one Notification taken from the launching intent's "notify" extra as a title, a message
 * and, when its detail type is "Text", a centered text block added to the "main" layout. onCreate
 * copies the notification's link, link type, id, store name and URI into fields, and the button
 * handlers goNotify, goIgnore and goHome read them later. goNotify opens a web link, an installed
 * or store-listed package, or an explicit intent, depending on the link type. Every handler
 * reports the user's action to the server through a background multipart POST and then finishes
 * the activity; goNotify and goIgnore also pass the id to Utils.setNotifyPreference.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.AppDetail;
import isee.vitrin.tvl.models.Notification;
import isee.vitrin.tvl.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotifyTextActivity extends Activity implements View.OnClickListener {

    private static String TAG = "NotifyActivity";

    /**
     * Static, so the values set by the most recently shown notification are what every instance of
     * this class and its report task read.
     */
    public static String notifyLinkType;
    public String notifyStoreName;
    public static String notifyId;
    public static String notifyUri;
    /**
     * Holds the last action type passed to setNotificatioReportData; it starts as "view", the
     * first action reported.
     */
    private String action_view = "view";

    public String getAction_view() { return action_view; }

    public void setAction_view(String action_view) { this.action_view = action_view; }

    public static String notifyLink;
    Button notifyButton;
    Button laterNotifyButton;
    Button ignoreNotifyButton;
    TextView notifyTitle;
    ImageView notifyItem;
    ImageView notifyDetails;
    TextView notifyMessage;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to every view
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_notify);
        // Must follow setContentView; before the layout is set, findViewById finds nothing and the
        // fields would be null.
        cast();
        // get the data
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Notification findedNotification = null;
        // With no extras, or no "notify" extra, nothing is shown and no "view" report is sent,
        // while the static fields keep whatever an earlier instance stored.
        if (bundle != null)
            findedNotification = (Notification) bundle.get("notify");

        if (findedNotification != null) {
            show_Notify(findedNotification);
            // Sent after show_Notify because the report task reads notifyId, which show_Notify
            // sets.
            setNotificatioReportData("view");
        }
    }

    private void cast() {
        notifyTitle = findViewById(R.id.notifyTitle);
        notifyMessage = findViewById(R.id.notifyMessage);
        notifyButton = findViewById(R.id.notifyButton);
        laterNotifyButton = findViewById(R.id.laterNotifyButton);
        ignoreNotifyButton = findViewById(R.id.ignoreNotifyButton);
    }

    private void show_Notify(Notification notification) {
        // An exception at any step skips the remaining steps, so later fields and the detail view
        // stay unset while the activity still opens.
        try {
            notifyTitle.setText(notification.getTitle());
            notifyMessage.setText(notification.getMessage());
            notifyLink = notification.getLink();
            notifyLinkType = notification.getLinkType();
            // The id is kept as text because it is sent as a multipart form field, e.g. 42 becomes
            // "42".
            notifyId = String.valueOf(notification.getId());
            notifyStoreName = notification.getStoreName();
            notifyUri = notification.getUri();
            Create_NotifyView(notification.getDetailType(), notification.getDetails());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }


    /**
     * Only the exact, case-sensitive detail type "Text" adds a view; any other type, or null, only
     * logs. The method always returns true and show_Notify ignores the result.
     */
    private boolean Create_NotifyView(String detailType, String details) {
        LinearLayout main = findViewById(R.id.main);
        if (TextUtils.equals(detailType, "Text")) {
            TextView textView = new TextView(getApplicationContext());
            // The weight of 17 shares the free height of "main" with its other children in
            // proportion to their weights.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 17.0f);
            textView.setLayoutParams(layoutparams);
            textView.setText(details);
            textView.setTextColor(getResources().getColor(R.color.panelcolor));
            // The single-argument setTextSize takes scaled pixels, so this is 20sp.
            textView.setTextSize(20);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            main.addView(textView);
        } else {
            Log.d(TAG, "nothing extention");
        }
        return true;
    }

    /**
     * Link types are matched exactly to "Url", "Package" or "Intent"; for any other value, or
     * null, nothing is launched, but the id is still recorded, "moreInfo" is reported and the
     * activity closes.
     */
    public void goNotify(View view) {
        if (TextUtils.equals(notifyLinkType, "Url")) {
            // A null link skips launching, but the steps after the branches still run.
            if (notifyLink != null) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notifyLink));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(NotifyTextActivity.this, notifyLink + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (TextUtils.equals(notifyLinkType, "Package")) {

            // An installed package is opened directly; otherwise the store is chosen by
            // notifyStoreName, and a missing one takes the Google Play path.
            List<AppDetail> appDetailList = Utils.loadApps(this);
            // Matches the link against installed package names exactly; the link itself is the
            // package name here.
            boolean appFinded = searchApp(appDetailList, notifyLink);
            if (appFinded == true)
                openApplication(notifyLink);
            else {
                if (notifyStoreName != null && notifyStoreName.contains(AppDetail.STORE_BAZAR))
                    launchPackageInBazar(notifyLink);
                else
                    launchPackageInGooglPlay(notifyLink);

            }
        } else if (TextUtils.equals(notifyLinkType, "Intent")) {
            try {
                // A link containing the TV app package gets ACTION_VIEW with notifyUri as data,
                // limited to that package. A link containing this app's own package is used as a
                // full class name inside it, e.g. "isee.vitrin.tvl.activities.NotifyTextActivity".
                // A null link throws inside the try, and nothing is launched.
                if (notifyLink.contains("com.sabaidea.filimo.tv")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(notifyUri))
                            .setPackage(notifyLink);
                    startActivity(intent);
                } else if (notifyLink.contains("isee.vitrin.tvl")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setComponent(new ComponentName("isee.vitrin.tvl", notifyLink));
                    startActivity(intent);
                }

            } catch (Exception e) {
                Log.d("", "");
            }


        }
        // Runs on every path, including when nothing could be launched.
        Utils.setNotifyPreference(notifyId, NotifyTextActivity.this);
        setNotificatioReportData("moreInfo");
        // The report task started just before keeps running after finish, because AsyncTask work
        // is not tied to the activity lifecycle.
        finish();
    }

    public void launchPackageInGooglPlay(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("store://details?id=" + packageName)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(NotifyTextActivity.this, packageName + " : " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Limits the intent to one store package, so if that store is not installed the start fails
     * and false is returned. goNotify ignores the result, so on failure the user sees nothing.
     */
    public boolean launchPackageInBazar(String packageName) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://details?id=" + packageName));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * getLaunchIntentForPackage returns null for a package with no launcher entry; startActivity
     * then fails, and the catch shows the message in a long toast.
     */
    private void openApplication(String packageName) {

        try {
            Toast.makeText(NotifyTextActivity.this, packageName, Toast.LENGTH_SHORT).show();
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            Toast.makeText(NotifyTextActivity.this, packageName + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Linear scan; an empty list gives false.
     */
    private boolean searchApp(List<AppDetail> appDetailList, String packageName) {
        for (AppDetail ap : appDetailList) {
            String appPackage = ap.getPackageName();
            if (appPackage.equals(packageName))
                return true;
        }
        return false;
    }

    /**
     * The explicit component decides which activity starts; the custom action string plays no part
     * in resolving it. If the component is absent, a toast names the class.
     */
    void launchComponent(Context context, String packageName, String className) {
        try {
            Intent intent = new Intent("com.intent.MAIN");
            intent.setComponent(new ComponentName(packageName, className));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(
                    context,
                    String.format("Component %s not found.", className),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Returns a two-item list, package then class, or null. "OTA" is checked first, so a link
     * containing both "OTA" and "wireless" maps to the first pair.
     */
    private List<String> getAppNameFromLink(String link) {
        List<String> appInfo = new ArrayList<>();
        if (link.contains("OTA")) {
            appInfo.add("isee.abr.ota");
            appInfo.add("isee.abr.ota.MainActivity");
            return appInfo;
        } else if (link.contains("wireless")) {
            appInfo.add("com.adups.fota");
            appInfo.add("com.adups.fota.GoogleOtaClient");
            return appInfo;
        } else
            return null;
    }

    /**
     * Records the id like goNotify does, but reports "close" and opens nothing.
     */
    public void goIgnore(View view) {
        Utils.setNotifyPreference(notifyId, NotifyTextActivity.this);
        setNotificatioReportData("close");
        finish();
    }

    /**
     * Reports "remindLater" and skips Utils.setNotifyPreference, unlike goIgnore and goNotify.
     */
    public void goHome(View view) {
        setNotificatioReportData("remindLater");
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The action goes to the task with the URL, so two reports in quick succession each send their
     * own action. Nothing is sent until the server base URL exists in "notifyCenterBox".
     */
    private void setNotificatioReportData(String userActionType) {
        // Network failures happen inside the task and never reach this catch; only preference or
        // task-start errors do.
        try {
            setAction_view(userActionType);
            SharedPreferences notifyBox = getSharedPreferences("notifyCenterBox", MODE_PRIVATE);
            String notifyUrl = notifyBox.getString("notifyCenterKey", null);
            if (notifyUrl != null) {
                // A stored base of "X/" gives the endpoint "X/setNotifyData/".
                String url = notifyUrl + "setNotifyData/";

                new notificationReportTsak().execute(url, userActionType);
            }
        } catch (Exception e) {
            Log.d("Notification", "Network error");
            return;
        }
    }

    /**
     * Takes the endpoint URL and the action type, in that order, and returns the server's "result"
     * flag, or false when there is no serial or anything fails.
     */
    private class notificationReportTsak extends AsyncTask<String, Object, Boolean> {
        @Override
        protected Boolean doInBackground(String... reportParam) {
            try {
                String serial = Utils.getDeviceSerial();
                // Without a usable device serial, no request is made at all; "UNKNOWN" counts as
                // missing.
                if (serial == null || "UNKNOWN".equals(serial))
                    return false;
                SharedPreferences UserPhone = getApplicationContext().getSharedPreferences("UserPhone", MODE_PRIVATE);
                String userPhone = UserPhone.getString("phone", null);
                // A missing phone is sent as an empty field, so the form part always has a value.
                if (userPhone == null)
                    userPhone = "";

                // Only the write timeout is raised to 20 seconds; connect and read keep OkHttp's
                // 10-second defaults.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .writeTimeout(20, TimeUnit.SECONDS).build();
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("serial", serial)
                        .addFormDataPart("phone", userPhone)
                        .addFormDataPart("notifyId", notifyId)
                        .addFormDataPart("userActionType", reportParam[1]);
                RequestBody requestBody = builder.build();
                Request request = new Request.Builder()
                        .url(reportParam[0])
                        .method("POST", requestBody)
                        .build();
                // A blocking call is fine here because doInBackground runs off the main thread.
                Response response = client.newCall(request).execute();
                // A body that is not JSON, or has no boolean "result", throws, and the catch turns
                // that into false.
                JSONObject reportApiCall = new JSONObject(response.body().string());
                return reportApiCall.getBoolean("result");
            } catch (Exception e) {
                return false;
            }
        }
    }

}
