/*
 * Displays a Notification taken from the intent's "notify" extra and, when its detail type is
 * "Url", loads the details string as a page in a WebView added to the "main" layout. onCreate
 * copies the notification's link data into fields, and the goNotify, goIgnore and goHome handlers
 * use them later to open the link target, record the id, or just dismiss. Each user action,
 * starting with the initial view, is posted to a server endpoint by a background task that reads
 * the static notifyId, and each handler then finishes the activity.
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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

public class NotifyUrlActivity extends Activity implements View.OnClickListener {

    private static String TAG = "NotifyActivity";

    /**
     * Static fields are shared by all instances of this class, so the latest shown notification
     * sets what the handlers and the report task see.
     */
    public static String notifyLinkType;
    public String notifyStoreName;
    public static String notifyUri;
    public static String notifyId;
    /**
     * Last action type given to setNotificatioReportData; "view" is both its first value and the
     * first report sent.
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
        // Calligraphy needs the wrapped context so it can apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_notify);
        // Runs after setContentView so findViewById can resolve the layout's views.
        cast();
        // get the data
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Notification findedNotification = null;
        // A missing bundle or extra leaves the screen unfilled and sends no report, while the
        // static fields keep earlier values.
        if (bundle != null)
            findedNotification = (Notification) bundle.get("notify");

        if (findedNotification != null) {
            show_Notify(findedNotification);
            // Reported only after show_Notify, since the task sends the notifyId set there.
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
        // If any getter or view call throws, the steps after it are skipped, including building
        // the WebView.
        try {
            notifyTitle.setText(notification.getTitle());
            notifyMessage.setText(notification.getMessage());
            notifyLink = notification.getLink();
            notifyLinkType = notification.getLinkType();
            // Converted to text for the "notifyId" form field, e.g. 7 becomes "7".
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
     * Only the exact detail type "Url" creates the WebView; other types add nothing. The return
     * value is always true and unused by show_Notify.
     */
    private boolean Create_NotifyView(String detailType, String details) {
        LinearLayout main = findViewById(R.id.main);
        WebView webBrowser = null;
        if (TextUtils.equals(detailType, "Url")) {
            webBrowser = new WebView(getApplicationContext());
            // Weight 17 gives the WebView its share of the free height in "main" relative to the
            // other children's weights.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 17.0f);
            webBrowser.setLayoutParams(layoutparams);
            // The details string itself is the address loaded.
            webBrowser.loadUrl(details);
            main.addView(webBrowser);
        }
        return true;
    }

    /**
     * Dispatches on an exact link type. An unknown or null type launches nothing, yet the id is
     * still recorded, "moreInfo" is reported and the activity finishes.
     */
    public void goNotify(View view) {
        if (TextUtils.equals(notifyLinkType, "Url")) {
            // With a null link nothing opens, but the shared steps after the branches still run.
            if (notifyLink != null) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notifyLink));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(NotifyUrlActivity.this, notifyLink + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (TextUtils.equals(notifyLinkType, "Package")) {

            List<AppDetail> appDetailList = Utils.loadApps(this);
            // The link is treated as a package name and compared exactly with each installed
            // package.
            boolean appFinded = searchApp(appDetailList, notifyLink);
            if (appFinded == true)
                openApplication(notifyLink);
            else {
                // Reached only when the package is not installed; a missing store name takes the
                // Google Play path.
                if (notifyStoreName != null && notifyStoreName.contains(AppDetail.STORE_BAZAR))
                    launchPackageInBazar(notifyLink);
                else
                    launchPackageInGooglPlay(notifyLink);

            }
        } else if (TextUtils.equals(notifyLinkType, "Intent")) {
            try {
                // A link containing the TV app package becomes ACTION_VIEW on notifyUri inside
                // that package. A link containing this app's package is taken as a class name in
                // this app. Any failure, including a null link, is swallowed and nothing opens.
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
        // Runs whatever branch was taken, even if nothing was launched.
        Utils.setNotifyPreference(notifyId, NotifyUrlActivity.this);
        setNotificatioReportData("moreInfo");
        // The report task queued just before continues after finish, since AsyncTask does not stop
        // with the activity.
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
                Toast.makeText(NotifyUrlActivity.this, packageName + " : " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Pins the intent to one store package; when that store is absent, the start fails and this
     * returns false. goNotify discards the result.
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
     * A package without a launcher entry yields a null intent, so startActivity fails and the
     * catch shows a toast.
     */
    private void openApplication(String packageName) {

        try {
            Toast.makeText(NotifyUrlActivity.this, packageName, Toast.LENGTH_SHORT).show();
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            Toast.makeText(NotifyUrlActivity.this, packageName + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops at the first exact match; an empty list returns false.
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
     * The explicit component alone picks the target, so the action string does not affect
     * resolution; a missing component shows a toast.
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
     * Yields [package, class] for a link containing "OTA", which is tested first, or "wireless",
     * and null otherwise.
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
     * Same recording as goNotify, but reports "close" without opening anything.
     */
    public void goIgnore(View view) {
        Utils.setNotifyPreference(notifyId, NotifyUrlActivity.this);
        setNotificatioReportData("close");
        finish();
    }

    /**
     * Reports "remindLater" but does not call Utils.setNotifyPreference.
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
     * The action goes to the task with the URL, so each report sends its own action. Reporting
     * needs the base URL, which must end in a slash, stored in preferences.
     */
    private void setNotificatioReportData(String userActionType) {
        // Only errors from preferences or from starting the task land in this catch; request
        // failures stay inside the task.
        try {
            setAction_view(userActionType);
            SharedPreferences notifyBox = getSharedPreferences("notifyCenterBox", MODE_PRIVATE);
            String notifyUrl = notifyBox.getString("notifyCenterKey", null);
            if (notifyUrl != null) {
                // For example, a stored base "X/" becomes "X/setNotifyData/".
                String url = notifyUrl + "setNotifyData/";

                new notificationReportTsak().execute(url, userActionType);
            }
        } catch (Exception e) {
            Log.d("Notification", "Network error");
            return;
        }
    }

    /**
     * Parameters are the endpoint and then the action; the result is the server's "result" flag,
     * or false on any failure.
     */
    private class notificationReportTsak extends AsyncTask<String, Object, Boolean> {
        @Override
        protected Boolean doInBackground(String... reportParam) {
            try {
                String serial = Utils.getDeviceSerial();
                // A null or "UNKNOWN" serial cancels the report before any network use.
                if (serial == null || "UNKNOWN".equals(serial))
                    return false;
                SharedPreferences UserPhone = getApplicationContext().getSharedPreferences("UserPhone", MODE_PRIVATE);
                String userPhone = UserPhone.getString("phone", null);
                // Substitutes an empty string so the phone form part always has a value.
                if (userPhone == null)
                    userPhone = "";

                // Raises only the write timeout; connect and read timeouts stay at OkHttp's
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
                // Synchronous execution is acceptable because this runs in doInBackground.
                Response response = client.newCall(request).execute();
                // A non-JSON body or a missing boolean "result" throws, and the catch returns
                // false.
                JSONObject reportApiCall = new JSONObject(response.body().string());
                return reportApiCall.getBoolean("result");
            } catch (Exception e) {
                return false;
            }
        }
    }
}
