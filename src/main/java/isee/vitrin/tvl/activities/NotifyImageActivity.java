/*
 * Shows a notification as a hero image with a title and message, taken only from the launching
 * intent's "notify" extra, and reports each user action to a server. Every report (view on open,
 * moreInfo, close, remindLater) goes through setNotificatioReportData. That helper posts the
 * action type with the device serial, the stored phone and the static notifyId in a background
 * task, and does nothing when no server base is cached. goNotify dispatches on link type to a URL,
 * to an installed or store-listed package, or to an explicit intent. It and goIgnore record the id
 * through Utils.setNotifyPreference before finishing, while goHome only reports and finishes.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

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

public class NotifyImageActivity  extends Activity implements View.OnClickListener{

     private static String TAG="NotifyActivity";
     TextView notifyTitle;
     TextView notifyMessage;
     Button notifyButton;
     Button laterNotifyButton;
     Button ignoreNotifyButton;
     ImageView notifyItem;
     ImageView notifyDetails;
    /**
     * These fields are static and shared by all instances; the report task reads notifyId when it
     * runs, not when it is queued.
     */
    public  static String notifyLink;
    public  static String notifyLinkType;
    public String notifyStoreName;
    public static String notifyId;
    public static String notifyUri;
    /**
     * Holds the last action type passed to setNotificatioReportData and starts as "view".
     */
    private String action_view="view";

    public String getAction_view() {
        return action_view;
    }

    public void setAction_view(String action_view) {
        this.action_view = action_view;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_notify);
        cast();
        Bundle b = getIntent().getExtras();
        Notification notification=null;
        if (b != null) {
            notification= (Notification) b.get("notify");
        }
        // Without the extra, nothing is filled in and no "view" report is sent.
        if (notification!=null){
            show_Notify(notification);
            // The report is sent after show_Notify so that notifyId is already set when it is
            // posted.
            setNotificatioReportData("view");
        }
    }

    private void cast(){
        notifyTitle=findViewById(R.id.notifyTitle);
        notifyMessage=findViewById(R.id.notifyMessage);
        notifyButton=findViewById(R.id.notifyButton);
        laterNotifyButton=findViewById(R.id.laterNotifyButton);
        ignoreNotifyButton=findViewById(R.id.ignoreNotifyButton);
    }

    private void show_Notify(Notification notification){
        try {
            notifyTitle.setText(notification.getTitle());
            notifyMessage.setText(notification.getMessage());
            notifyLink=notification.getLink();
            notifyLinkType=notification.getLinkType();
            notifyId=String.valueOf(notification.getId());
            notifyStoreName=notification.getStoreName();
            notifyUri=notification.getUri();
            Create_NotifyView(notification.getDetails());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    private boolean Create_NotifyView(String Details){
            // A null or empty details string leaves the R.id.main image as inflated.
            if (Details!=null&&!Details.equals("")){
            ImageView HeroImage = findViewById(R.id.main);
            Glide.with(this)
                    .load(Details)
                    .into(HeroImage);}
        return true;
    }
    public void goNotify(View view){
        if (TextUtils.equals(notifyLinkType, "Url")){
            if (notifyLink!=null){
                Uri uri = Uri.parse(notifyLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, notifyLink + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (TextUtils.equals(notifyLinkType, "Package")) {
            if (searchApp(Utils.loadApps(this), notifyLink)) {
                openApplication(notifyLink);
            } else {
                if (notifyStoreName != null && notifyStoreName.contains(AppDetail.STORE_BAZAR)) {
                    launchPackageInBazar(notifyLink);
                }
                else {
                    launchPackageInGooglPlay(notifyLink);
                }
            }
        }
        else if (TextUtils.equals(notifyLinkType, "Intent")) {
            try{
                // Only two link targets are recognized by substring. For the first, notifyUri is
                // the data and the link is the package. For this app's own package, the link is an
                // activity class name in it. Any other link starts nothing.
                if (notifyLink.contains("com.sabaidea.filimo.tv")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(notifyUri)).setPackage(notifyLink);
                    startActivity(intent);
                } else if (notifyLink.contains("isee.vitrin.tvl")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    ComponentName componentName = new ComponentName("isee.vitrin.tvl", notifyLink);
                    intent.setComponent(componentName);
                    startActivity(intent);
                }
            }catch (Exception e){
                Log.d("","");
            }
        }
        // Runs for every link type, even when nothing was started.
        Utils.setNotifyPreference(NotifyImageActivity.notifyId,this);
        setNotificatioReportData("moreInfo");
        finish();
    }

    public void launchPackageInGooglPlay(String packageName){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                // If nothing handles the https details link, the store scheme is tried, and a
                // toast reports when that also fails.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("store://details?id=" + packageName)));
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(this, packageName + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    public boolean launchPackageInBazar(String packageName){
        try{
            Intent intent=  new Intent(Intent.ACTION_VIEW);
            // Pinning the intent to one store package keeps other apps from handling the scheme;
            // failures return false.
            intent.setData(Uri.parse("bazaar://details?id="+packageName));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private void openApplication(String packageName)  {
        try {
            Toast.makeText(this,packageName,Toast.LENGTH_SHORT).show();
            // A missing launch intent or a failed start ends in the catch, which shows a long
            // toast.
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
        }catch (Exception ex){
                Toast.makeText(this,packageName+" : "+ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    private boolean searchApp(List<AppDetail> apps,String packageName){
        for (AppDetail app:apps
                ) {
            // An exact, case-sensitive match; the first hit returns true.
            if (app.getPackageName().equals(packageName)){
                return true;
            }
        }
        return false;
    }
    /**
     * Starts an explicit component under the custom "com.intent.MAIN" action and toasts the class
     * name if it is not found.
     */
    void launchComponent(Context caller,String packageName, String className){
        try {
            Intent intent = new Intent("com.intent.MAIN");
            ComponentName comp = new ComponentName(packageName,className);
            intent.setComponent(comp);
            caller.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(caller, String.format("Component %s not found.", className), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns a package and activity pair for links containing "OTA" (checked first) or
     * "wireless", and null for any other link.
     */
    private List<String> getAppNameFromLink(String Link){
        List<String> AppName=new ArrayList<>();
             if (Link.contains("OTA")) {
                AppName.add("isee.abr.ota");
                AppName.add("isee.abr.ota.MainActivity");
                 return AppName;
            } else if (Link.contains("wireless")) {
                AppName.add("com.adups.fota");
                AppName.add("com.adups.fota.GoogleOtaClient");
                 return AppName;
            }
            return null;
    }

    public void goIgnore(View view){
        Utils.setNotifyPreference(NotifyImageActivity.notifyId,this);
        setNotificatioReportData("close");
        finish();
    }
    public void goHome(View view){
        setNotificatioReportData("remindLater");
        finish();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setNotificatioReportData(String actionType) {
        try {
            // The action is recorded even when no server address is cached.
            setAction_view(actionType);
            SharedPreferences cacheNotifyPref = getSharedPreferences("notifyCenterBox", MODE_PRIVATE);
            String urlServer = cacheNotifyPref.getString("notifyCenterKey", null);
            if (urlServer!=null){
                // For example, a cached base ending in "/api/" gives a target ending in
                // "/api/setNotifyData/".
                urlServer+="setNotifyData/";
                new notificationReportTsak().execute(urlServer, actionType);}
            } catch(Exception e){
                Log.d("Notification","Network error");
            }
            }

    /**
     * Returns true only when the server's JSON says so; no onPostExecute reads the result.
     */
    private class notificationReportTsak extends AsyncTask<String, Object, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String serial = Utils.getDeviceSerial();
                // Devices with no serial, or one reported as "UNKNOWN", send nothing.
                if (serial != null && !"UNKNOWN".equals(serial)) {
                    SharedPreferences getPhone = getApplicationContext().getSharedPreferences("UserPhone", MODE_PRIVATE);
                    String UserPhone = getPhone.getString("phone", null);
                    if (UserPhone == null) {
                        // A missing stored phone is sent as an empty string.
                        UserPhone = "";
                    }
                    // Only the write timeout is raised, to 20 seconds; other timeouts keep the
                    // client defaults.
                    OkHttpClient client = new OkHttpClient().newBuilder().writeTimeout(20, TimeUnit.SECONDS).build();
                    MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("serial", serial)
                            .addFormDataPart("phone", UserPhone)
                            .addFormDataPart("notifyId", NotifyImageActivity.notifyId)
                            .addFormDataPart("userActionType",params[1])
                            .build();
                    Request request = new Request.Builder().url(params[0]).method("POST", requestBody).build();
                    Response response = client.newCall(request).execute();
                    // The body is parsed whatever the HTTP status, so a non-JSON error page makes
                    // the task return false.
                    String Result = response.body().string();
                    JSONObject Respond = new JSONObject(Result);
                    // A missing or non-boolean "result" key throws and also yields false.
                    return Respond.getBoolean("result");
                } else return false;
            } catch (Exception ex) {
                return false;
            }
        }
    }
}
