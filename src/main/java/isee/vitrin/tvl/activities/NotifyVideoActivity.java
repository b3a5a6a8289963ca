/*
 * Shows one notification that arrives in the "notify" extra and records what the user does with
 * it. onCreate fills the title and message and copies the link details into static fields. If the
 * notification has a details URL, it plays that URL with ExoPlayer and hides the player controls.
 * goNotify, goIgnore and goHome each report an action ("moreInfo", "close", "remindLater") and
 * then finish. The "view" action is reported when the screen opens. Each report is a background
 * POST to the saved notify-center base URL.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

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
import okhttp3.Response;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotifyVideoActivity extends Activity implements View.OnClickListener {

    static private String TAG = "NotifyActivity";

    TextView notifyTitle;
    TextView notifyMessage;
    Button notifyButton;
    Button laterNotifyButton;
    Button ignoreNotifyButton;
    ImageView notifyItem;
    ImageView notifyDetails;
    /**
     * Static, so one value is shared by every instance and a newer notification overwrites it.
     * show_Notify writes these fields; goNotify and the report task read them, the task doing so
     * when it runs.
     */
    public static String notifyLink;
    public static String notifyLinkType;
    public static String notifyId;
    public String notifyStoreName;
    public static String notifyUri;
    public static String notifyDetailType;
    /**
     * Created only when the details URL is non-empty, so onStop and onDestroy must check for null.
     */
    SimpleExoPlayer player = null;

    /**
     * Holds the last action passed to setNotificatioReportData; the report task takes its action
     * from its own parameters, not from this field.
     */
    private String action_view = "view" ;

    public String getAction_view() {
        return action_view;
    }

    public void setAction_view(String action_view) {
        this.action_view = action_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_notify);
        cast();
        // The extra must hold a Notification; without extras or that extra, nothing is shown and
        // no "view" report is sent.
        Bundle bundle = getIntent().getExtras();
        Notification notification = null;
        if (bundle != null)
            notification = (Notification) bundle.get("notify");
        if (notification != null) {
            show_Notify(notification);
            // Runs on every onCreate, so a recreated activity reports "view" again.
            setNotificatioReportData("view");
        }
    }
    /**
     * Must run before show_Notify, which writes into these views.
     */
    private void cast() {
        notifyTitle = findViewById(R.id.notifyTitle);
        notifyMessage = findViewById(R.id.notifyMessage);
        notifyButton = findViewById(R.id.notifyButton);
        laterNotifyButton = findViewById(R.id.laterNotifyButton);
        ignoreNotifyButton = findViewById(R.id.ignoreNotifyButton);
    }
    private void show_Notify(Notification notification) {
        // Any exception here, including one from building the player, is only printed, so fields
        // set after the failing line keep their old static values.
        try {
            notifyTitle.setText(notification.getTitle());
            notifyMessage.setText(notification.getMessage());
            notifyLink = notification.getLink();
            notifyLinkType = notification.getLinkType();
            notifyId = String.valueOf(notification.getId());
            notifyStoreName = notification.getStoreName();
            notifyUri = notification.getUri();
            notifyDetailType=notification.getDetailType();
            Create_NotifyView(notification.getDetails());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        v.getId();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * A null or empty URL creates no player; the result is always true and show_Notify ignores it.
     */
    private boolean Create_NotifyView(String url) {
        if (url != null && !url.equals("")) {
            SimpleExoPlayerView simpleExoPlayerView =findViewById(R.id.main);
            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), new DefaultTrackSelector(), new DefaultLoadControl());
            simpleExoPlayerView.setPlayer(player);
            // Without controls the video just plays and the user cannot seek or pause it.
            simpleExoPlayerView.setUseController(false);
            String userAgent = Util.getUserAgent(getApplicationContext(), "Playing...");
            // The two null arguments mean load errors are not passed back to this activity.
            ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(Uri.parse(url), new DefaultDataSourceFactory(getApplicationContext(), userAgent), new DefaultExtractorsFactory(), null, null);
            player.prepare(extractorMediaSource);
            player.setPlayWhenReady(true);
        }
        return true;
    }

    /**
     * Link types are matched exactly and case-sensitively against "Url", "Package" and "Intent".
     * Any other or null type opens nothing but still runs the three steps at the end.
     */
    public void goNotify(View view) {

        if (TextUtils.equals(notifyLinkType, "Url")) {
            if (notifyLink != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notifyLink));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, notifyLink + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (TextUtils.equals(notifyLinkType, "Package")) {
            // An app counts as installed only when its package name exactly equals the link, which
            // lets openApplication launch it directly instead of sending the user to a store.
            List<AppDetail> appDetails = Utils.loadApps(this);
            if (searchApp(appDetails,notifyLink)) {
                openApplication(notifyLink);
            } else {
                // A null store name, or one without the STORE_BAZAR marker, falls to the web store
                // link. The false return of launchPackageInBazar is ignored, so there is no second
                // attempt elsewhere.
                if(notifyStoreName != null && notifyStoreName.contains(AppDetail.STORE_BAZAR)){
                    launchPackageInBazar(notifyLink);
                }
                else{
                    launchPackageInGooglPlay(notifyLink);
                }
            }
        }
        else if(TextUtils.equals(notifyLinkType, "Intent")){
            try{
                // A null link throws here and the catch below swallows it. For the first package,
                // notifyUri is opened as data in that app. For this app's own package, the link
                // itself is used as the class name, e.g.
                // "isee.vitrin.tvl.activities.MainActivity". Any other link opens nothing.
                if (notifyLink.contains("com.sabaidea.filimo.tv")){
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(notifyUri)).setPackage(notifyLink));
                }
                else if (notifyLink.contains("isee.vitrin.tvl")){
                    Intent intent = new Intent(Intent.ACTION_VIEW );
                     intent.setComponent(new ComponentName("isee.vitrin.tvl", notifyLink));
                     startActivity(intent);
                }

            }
            catch (Exception ex){
                Log.d("","");

            }
        }
        // Marking and reporting happen even when the launch above failed.
        Utils.setNotifyPreference(notifyId,this);
        setNotificatioReportData("moreInfo");
        finish();
    }

    public void launchPackageInGooglPlay(String packageName){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id="+packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("store://details?id="+packageName)));
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(this, packageName + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public boolean launchPackageInBazar(String packageName){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://details?id=" + packageName));
            // Tying the intent to that package means it fails when the store app is absent. The
            // method then returns false.
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Any failure, including a package that has no launch intent, is shown as a toast with the
     * package name.
     */
    private void openApplication(String notifyLink) {
        try {
            Context context = this;
            Toast.makeText(context, notifyLink, Toast.LENGTH_SHORT).show();
            PackageManager manager = context.getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(notifyLink);
            startActivity(i);
        }catch (Exception e){
            Toast.makeText(this, notifyLink + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Returns true on the first exact, case-sensitive match; an empty list gives false.
     */
    private boolean searchApp(List<AppDetail> appDetails,String packageName) {
        for (AppDetail app :appDetails) {
            if (app.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    void launchComponent(Context context, String packageName, String className) {
        try {
            // The explicit component decides which activity starts; the action string only travels
            // with the intent. Only ActivityNotFoundException is caught.
            Intent intent = new Intent("com.intent.MAIN");
            intent.setComponent(new ComponentName(
                    packageName, className));
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    String.format("Component %s not found.", className),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns a two-item list of package name and activity class name, or null when neither marker
     * appears. "OTA" is tested first, so a link containing both markers gets that pair.
     */
    private List<String> getAppNameFromLink(String notifyLink){
        List<String> names = new ArrayList<>() ;
        if(notifyLink.contains("OTA")){
            names.add("isee.abr.ota") ;
            names.add("isee.abr.ota.MainActivity") ;
            return names ;
        }
        if(notifyLink.contains("wireless")){
            names.add("com.adups.fota") ;
            names.add("com.adups.fota.GoogleOtaClient") ;
            return names ;
        }
        return null ;
    }

    public void goIgnore(View view) {
        // Marks the notification the same way goNotify does, but reports "close".
        Utils.setNotifyPreference(notifyId,this);
        setNotificatioReportData("close");
        finish();
    }

    /**
     * Unlike the other two handlers, this one does not call setNotifyPreference; it only reports
     * "remindLater".
     */
    public void goHome(View view) {
        setNotificatioReportData("remindLater");
        finish();
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (player != null)
            player.stop();
        if (player != null && "Video".equals(notifyDetailType)){
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is not cleared after release.
        if (player != null)
            player.release();
    }

    /**
     * params[0] is the URL and params[1] is the action type. It sends nothing when the serial is
     * null or "UNKNOWN". It returns the server's "result" flag, and any network, parse or
     * missing-key failure gives false. No callback reads the result.
     */
    private class notificationReportTsak extends AsyncTask<String, Object, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String serial = Utils.getDeviceSerial();
                if(serial != null && !"UNKNOWN".equals(serial)) {
                    SharedPreferences userdata = getApplicationContext().getSharedPreferences("UserPhone", Context.MODE_PRIVATE);
                    String phone = userdata.getString("phone", null);
                    // The phone is read from the same store and key NumAuthActivity writes after
                    // login; it is sent empty if the user never logged in.
                    if (phone == null)
                        phone = "";
                    // Only the write timeout is set; connect and read timeouts keep the library
                    // defaults.
                    OkHttpClient client = new OkHttpClient().newBuilder().writeTimeout(20, TimeUnit.SECONDS).build();
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("serial", serial).addFormDataPart("phone", phone).
                                    addFormDataPart("notifyId", notifyId).addFormDataPart("userActionType", params[1]);
                    MultipartBody requestBody = builder.build();
                    Request request = new Request.Builder().url(params[0]).method("POST", requestBody).build();
                    Response response = client.newCall(request).execute();
                    String mMessage = response.body().string();
                    JSONObject json;
                    json = new JSONObject(mMessage);
                    return json.getBoolean("result");
                }else
                    return false ;
            } catch (Exception e) {
                return false;
            }
        }

    }

    /**
     * The saved base must end with a slash, because "setNotifyData/" is appended directly: a base
     * "B/" gives "B/setNotifyData/". If no base is saved, nothing is sent.
     */
    private void setNotificatioReportData(String view) {
        try {
            setAction_view(view);
            SharedPreferences notifycenterpref = getSharedPreferences("notifyCenterBox", MODE_PRIVATE);
            String notifyCenter = notifycenterpref.getString("notifyCenterKey", null);
            if (notifyCenter != null) {
                String url = notifyCenter + "setNotifyData/";
                notificationReportTsak notificationreportTsak = new notificationReportTsak();
                notificationreportTsak.execute(url, view);
            }
        } catch (Exception ex) {
            Log.d("Notification", "Network error");
        }
    }
}
