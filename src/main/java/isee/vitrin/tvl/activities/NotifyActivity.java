/*
 * Shows one notification screen with a title, a message and a single detail view chosen by the
 * detail type, plus buttons whose handlers act on the notification's link. The notification comes
 * from the launching intent's "notify" extra. When that extra is absent, it comes from the first
 * element of a JSON array fetched in the background from a server base address cached in shared
 * preferences. Both paths fill the link, link type, id and store name fields, which goNotify later
 * reads. On the Url and Package paths goNotify, like goIgnore, stores the id under "notifyIdKey"
 * in "notifyIdBox" and finishes. A video detail owns an ExoPlayer that onStop stops and onDestroy
 * releases.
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.AppDetail;
import isee.vitrin.tvl.models.Notification;
import isee.vitrin.tvl.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotifyActivity  extends Activity implements View.OnClickListener{
    /**
     * getNotify_type only ever yields URL or PACKAGE_NAME; goNotify itself compares the raw
     * notifyType string instead.
     */
    public enum NOTIFY_LINK_TYPE{URL, PACKAGE_NAME,ACTIVITY_NAME};
    public enum NOTIFY_DETAILS_TYPE{IMAGE,VIDEO};
    /**
     * These three are static, so every instance of this activity shares them, and a later
     * show_Notify or onPostExecute overwrites what an earlier one set.
     */
    public static    String notifyLink;
    public static    String notifyType;
    public static    String notifyId;
    public String notifyStoreName;
    /**
     * Set by Create_NotifyView only for the Image and Video types; onStop compares it with VIDEO.
     */
    private  NOTIFY_DETAILS_TYPE notify_details_type;
    private NOTIFY_LINK_TYPE notify_type;
     private static String TAG=NotifyActivity.class.getSimpleName();
     TextView notifyTitle;
     TextView notifyMessage;
     Button notifyButton;
     Button laterNotifyButton;
     Button ignoreNotifyButton;
     ImageView notifyItem;
     ImageView notifyDetails;
     /**
      * Stays null unless a Video detail was built.
      */
     SimpleExoPlayer player = null;

    public NOTIFY_DETAILS_TYPE getNotify_details_type() {
        return notify_details_type;
    }

    public void setNotify_details_type(NOTIFY_DETAILS_TYPE notify_details_type) {
        this.notify_details_type = notify_details_type;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        // The text views must be looked up before show_Notify or onPostExecute write into them.
        cast();
        Bundle b = getIntent().getExtras();
        Notification notification=null;
        if (b != null) {
            // The extra is cast to Notification, so a "notify" extra of any other type throws
            // ClassCastException here.
            notification= (Notification) b.get("notify");
        }
        if (notification!=null){
            show_Notify(notification);
        }else {
            JsonNotifyRequest();
        }
    }

    private void cast(){
        notifyTitle=findViewById(R.id.notifyTitle);
        notifyMessage=findViewById(R.id.notifyMessage);
        notifyButton=findViewById(R.id.notifyButton);
        laterNotifyButton=findViewById(R.id.laterNotifyButton);
        ignoreNotifyButton=findViewById(R.id.ignoreNotifyButton);
    }
    private NOTIFY_LINK_TYPE getNotify_type(String Link){
        if (Link.contains("http")){
            return NOTIFY_LINK_TYPE.URL;
        }
         else {
            return NOTIFY_LINK_TYPE.PACKAGE_NAME;
        }
    }

    private void show_Notify(Notification notification){
        // Any exception from the model getters or the view building is only printed, which can
        // leave the screen partly filled.
        try {
            notifyTitle.setText(notification.getTitle());
            notifyMessage.setText(notification.getMessage());
            // onPostExecute copies the same fields for a notification fetched from the server.
            notifyLink=notification.getLink();
            notifyType=notification.getLinkType();
            notifyId=String.valueOf(notification.getId());
            notifyStoreName=notification.getStoreName();
            Create_NotifyView(notification.getDetailType(),notification.getDetails());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    private boolean Create_NotifyView(String type, String Url){
        // Each call appends a new child to this container and never clears it.
        LinearLayout notifyViewContainer = findViewById(R.id.four);
        // The type match is exact and case-sensitive, so "image" builds nothing.
        if (TextUtils.equals(type,"Image")){
            setNotify_details_type(NOTIFY_DETAILS_TYPE.IMAGE);
            ImageView imageView = new ImageView(getApplicationContext());
            // The view fills its parent, with layout weight 17 inside the container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17);
            imageView.setLayoutParams(params);
            // Glide fetches the image asynchronously and ties the request to this activity's
            // lifecycle.
            Glide.with(this)
                    .load(Url)
                    .into(imageView);
            notifyViewContainer.addView(imageView);}
        if (TextUtils.equals(type,"Video")){
            setNotify_details_type(NOTIFY_DETAILS_TYPE.VIDEO);
            SimpleExoPlayerView simpleExoPlayerView=new SimpleExoPlayerView(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17);
            simpleExoPlayerView.setLayoutParams(params);
            simpleExoPlayerView.setBackground(getResources().getDrawable(R.drawable.item_normal));
            simpleExoPlayerView.setUseController(false);
            // The player is kept in a field so onStop can stop it and onDestroy release it.
            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), new DefaultTrackSelector(), new DefaultLoadControl());
            simpleExoPlayerView.setPlayer(player);
            // The user agent is built from the app's name plus the "Playing..." tag.
            String userAgent =  Util.getUserAgent(getApplicationContext(), "Playing...");
            // The two nulls leave out the event handler and listener, so load errors are not
            // reported to this activity.
            ExtractorMediaSource mediaSource=new ExtractorMediaSource(Uri.parse(Url),
                    new DefaultDataSourceFactory(getApplicationContext(),
                            userAgent), new DefaultExtractorsFactory(),null,null);
            player.prepare(mediaSource);
            // Playback starts on its own once enough media is buffered.
            player.setPlayWhenReady(true);
            notifyViewContainer.addView(simpleExoPlayerView);
        }else if (TextUtils.equals(type,"Url")){
            // The WebView keeps its default settings, so JavaScript stays disabled for the loaded
            // page.
            WebView web = new WebView(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17);
            web.setLayoutParams(params);
            web.loadUrl(Url);
            notifyViewContainer.addView(web);
        }else if (TextUtils.equals(type,"Text")){
            // For the Text type the details string is the text shown, not an address.
            TextView textView = new TextView(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17);
            textView.setLayoutParams(params);
            textView.setText(Url);
            textView.setTextColor(getResources().getColor(R.color.panelcolor));
            textView.setTextSize(20);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            notifyViewContainer.addView(textView);
        }else {
            Log.d(TAG,"nothing extention");
        }
        // Returns true whatever the type, and neither caller reads the result.
        return true;
    }
    /**
     * If no server URL has been cached, the address has no scheme, Request.Builder.url throws
     * inside doInBackground, and nothing is shown.
     */
    void JsonNotifyRequest(){
        // The cached value is used as a plain prefix with no separator added, so a base ending in
        // "/api/" gives a path ending in "/api/getnotify".
        SharedPreferences cacheNotifyPref = getSharedPreferences("notifyCenterBox",MODE_PRIVATE);
        String urlServer = cacheNotifyPref.getString("notifyCenterKey", null);
        new getNotifyRequestTask().execute(urlServer + "getnotify");
    }
    public void goNotify(View view){
        // notifyType holds the notification's link type; "Url" hands the link to any ACTION_VIEW
        // handler.
        if (TextUtils.equals(notifyType, "Url")){
                if (notifyLink!=null){
                Uri uri = Uri.parse(notifyLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, notifyLink + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // commit writes synchronously, and the id is recorded even when no activity could
                // open the link.
                getSharedPreferences("notifyIdBox", MODE_PRIVATE).edit().putString("notifyIdKey", notifyId).commit();
                    // With a null link this branch neither records the id nor finishes.
                    finish();
            }
        }else if (TextUtils.equals(notifyType, "Package")){
                // A package counts as installed only if Utils.loadApps lists it.
                if(searchApp(Utils.loadApps(this),notifyLink)){
                    openApplication(notifyLink);
                }else {
                    // A missing store name takes the Google Play path.
                    if (notifyStoreName != null && notifyStoreName.contains(AppDetail.STORE_BAZAR)){
                        launchPackageInBazar(notifyLink);
                    }
                    else {
                        launchPackageInGooglPlay(notifyLink);
                    }
                }
            getSharedPreferences("notifyIdBox", MODE_PRIVATE).edit().putString("notifyIdKey", notifyId).commit();
            finish();
        }
    }
    /**
     * Builds a web details URL from the package name.
     */
    public void launchPackageInGooglPlay(String packageName){
        try {
            // If nothing handles the https link, the store scheme is tried, and if nothing handles
            // that either, a toast tells so.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("store://details?id=" + packageName)));
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(this, packageName + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Pinning the intent to one store package keeps other apps from handling the scheme. Any
     * failure returns false, which callers ignore.
     */
    public boolean launchPackageInBazar(String packageName){
        try{
            Intent intent=  new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://details?id="+packageName));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * If the package has no launch intent or the start fails, the catch shows the error in a long
     * toast instead of the short package-name toast.
     */
    private void openApplication(String packageName)  {
        try {
            Toast.makeText(this,packageName,Toast.LENGTH_SHORT).show();
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
        }catch (Exception ex){
                Toast.makeText(this,packageName+" : "+ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Linear scan with an exact, case-sensitive match; a null packageName never matches and gives
     * false.
     */
    private boolean searchApp(List<AppDetail> apps,String packageName){
        for (AppDetail app:apps
                ) {
            if (app.getPackageName().equals(packageName)){
                return true;
            }
        }
        return false;
    }
    /**
     * Starts an explicit component under the custom "com.intent.MAIN" action and toasts the class
     * name if it cannot be found.
     */
    void launchComponent(Context caller,String packageName, String className){
        try {
            Intent intent = new Intent("com.intent.MAIN");
            ComponentName comp = new ComponentName(packageName,className);
            intent.setComponent(comp);
            caller.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(caller, String.format("Component %s not found.", className), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns a package and activity class pair, checking "OTA" before "wireless". For example, a
     * link containing "OTA" gives the first pair, and a link matching neither gives null.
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
    public class getNotifyRequestTask extends AsyncTask<String, Object, String > {
        @Override
        protected String  doInBackground(String... params) {
            try {
                OkHttpClient ok = new OkHttpClient();
                // A malformed address or any network or I/O error lands in the catch, and the task
                // yields null.
                Request request = new Request.Builder().url(params[0]).build();
                Response response = ok.newCall(request).execute();
                ResponseBody respond = response.body();
                // The body is read whatever the HTTP status, so an error page reaches the JSON
                // parser and fails there.
                return respond.string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String jsonResult) {
            // A null result leaves the screen showing its layout defaults.
            if (jsonResult!=null){
                try {
                    JSONArray notifyServer=new JSONArray(jsonResult);
                    // Only the first element is used; an empty array throws JSONException, which
                    // is caught below.
                    JSONObject latestNotify=notifyServer.getJSONObject(0);
                    notifyTitle.setText(latestNotify.getString("title"));
                    notifyMessage.setText(latestNotify.getString("message"));
                    // getString throws on any missing key. Because the view is built before the
                    // link fields, a response without "storeName" still shows its detail view but
                    // keeps the earlier id.
                    Create_NotifyView(latestNotify.getString("detailType"),latestNotify.getString("details"));
                    notifyLink=latestNotify.getString("link");
                    notifyType=latestNotify.getString("linkType");
                    notifyStoreName=latestNotify.getString("storeName");
                    // Here the id is read as a string, while show_Notify converts the model's id
                    // with String.valueOf.
                    notifyId=latestNotify.getString("id");
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }
    public void goIgnore(View view){
        // Records the id without opening the link.
        getSharedPreferences("notifyIdBox", MODE_PRIVATE).edit().putString("notifyIdKey", notifyId).commit();
        finish();
    }
    public void goHome(View view){
        // Leaves the stored id unchanged.
        finish();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (player!=null){
            player.stop();
        }
        if (getNotify_details_type()==NOTIFY_DETAILS_TYPE.VIDEO){
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player!=null){
            // Release frees the player's resources; the field is not reset to null.
            player.release();
        }
    }
}
