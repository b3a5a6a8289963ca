/*
 * Shows an over-the-air update offer and lets the user either open an installed updater app or
 * download and install a new APK. On creation it reads a server URL from the "updateCenterBox"
 * preferences and runs getUpdateCenterTask, which fetches JSON off the main thread, fills the
 * image, title and message views and stores the download URL through setUpdateLink. Pressing
 * update searches the launcher apps for OTA_PACKAGE. If that package is present it is opened; if
 * not, UpdateEngineTask streams the APK to external storage behind a progress dialog, hands the
 * file to the system installer and finishes. The update link and the downloaded file name are
 * fields shared between the tasks and the click handlers, so a download can only start after the
 * JSON task has stored a non-empty link.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.AppDetail;
import isee.vitrin.tvl.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OtaActivity extends Activity {

    /**
     * Package name of a separate updater app. When a launcher entry with this name exists,
     * ota_goUpdate opens that app instead of downloading.
     */
    public static String OTA_PACKAGE           = "isee.abr.ota";
    static final int              REQUEST_INSTALL            = 1;

  private PackageManager manager;
    ImageView ota_updateItem;
    TextView ota_updateTitle;
    TextView ota_updateMessage;
    ImageView ota_updateDetails;
    Button ota_updateButton;
    Button ota_ignoreButton;
    public String ota_onlineVersion;
    public String ota_updateLink;
    ProgressDialog prgDialog;
    /**
     * Starts empty and is filled only by getUpdateCenterTask. While it is empty, StartUpdateTask
     * refuses to start a download.
     */
    public String otaupdateLink="";
    /**
     * Chosen in UpdateEngineTask.doInBackground and read again in its onPostExecute to find the
     * saved APK, so both must refer to the same run.
     */
    private String downloadapkName="";
    public String ota_appVersionCode = Build.DISPLAY;

    public String getUpdateLink(){
        return otaupdateLink;
    }
    public void setUpdateLink(String updatelink){
        this.otaupdateLink = updatelink;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to every
        // view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        // The views must be bound before the update request starts, because the task's
        // onPostExecute writes into them.
        cast();
        JsonUpdateRequest();
    }

    void JsonUpdateRequest(){
        // With no saved key this is null, so the request fails inside doInBackground, its catch
        // returns null and onPostExecute leaves the screen unfilled.
        String serverIP = getApplicationContext()
                .getSharedPreferences("updateCenterBox", Context.MODE_PRIVATE)
                .getString("updateCenterKey", null);

        new getUpdateCenterTask().execute(serverIP);
    }

    private void cast() {

        ota_updateItem = findViewById(R.id.ota_updateItem);
        ota_updateTitle = findViewById(R.id.ota_updateTitle);
        ota_updateMessage = findViewById(R.id.ota_updateMessage);
        ota_updateDetails = findViewById(R.id.ota_updateDetails);
        ota_updateButton = findViewById(R.id.ota_updateButton);
        ota_ignoreButton = findViewById(R.id.ota_ignoreButton);
    }


    public void ota_goIgnore(View v) {
        finish();
    }


    /**
     * Prefers the installed updater: it scans the launcher list for OTA_PACKAGE and starts the APK
     * download only when that package is absent.
     */
    public void ota_goUpdate(View v) {

        List<AppDetail> apps = loadApps();

        if (searchApp(apps, OTA_PACKAGE)){
            Utils.openApplication(OtaActivity.this, OTA_PACKAGE);
        } else {
            StartUpdateTask();
        }
    }

    /**
     * Exact, case-sensitive match on package names. It returns at the first hit and returns false
     * for an empty list.
     */
    private boolean searchApp(List<AppDetail> appDetails, String program) {
        for (AppDetail temp : appDetails) {
            if (temp.getPackageName().equals(program)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one AppDetail for every activity that resolves MAIN plus LAUNCHER, so a package with
     * two launcher activities appears twice. It also caches the PackageManager in the manager
     * field.
     */
    public List<AppDetail> loadApps() {
        manager = getPackageManager();
        List<AppDetail> apps = new ArrayList<AppDetail>();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = manager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo ri : availableActivities) {
            AppDetail app = new AppDetail();
            app.setmName(ri.loadLabel(manager).toString());
            app.setmPackageName(ri.activityInfo.packageName);
            app.setmIcon(ri.activityInfo.loadIcon(manager));
            apps.add(app);
        }
        return apps;
    }



    /**
     * Reached through showDialog(0) in UpdateEngineTask.onPreExecute, and the id is ignored. It
     * stores the dialog in prgDialog, which onProgressUpdate and onPostExecute then drive on a
     * 0–100 scale.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        prgDialog = new ProgressDialog(this);
        prgDialog.setMessage("در حال دریافت  نسخه جدید... \n" + "لطفا کمی صبر کنید");
        prgDialog.setMax(100);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        prgDialog.show();
        return prgDialog;
    }


    /**
     * There are two gates. If permission has to be requested, this returns without downloading,
     * and the user must press update again after granting it.
     */
    void StartUpdateTask() {
        if (isStoragePermissionGranted()) {
            if(!TextUtils.isEmpty(getUpdateLink()))
            new UpdateEngineTask().execute(getUpdateLink());
        }
    }



    /**
     * On API 23 and later it checks WRITE_EXTERNAL_STORAGE at runtime. If the permission is
     * missing, it asks for it asynchronously with request code 1 and returns false at once.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted");
                return true;
            }
            Log.v("", "Permission is revoked");
            ActivityCompat.requestPermissions(OtaActivity.this,
                    new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
            return false;
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check covers a cancelled request, which delivers empty arrays. A grant is
        // only logged here and does not resume the download.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }

    /**
     * doInBackground performs a blocking GET and returns the body, or null on any exception.
     * onPostExecute parses that body on the UI thread.
     */
    public class getUpdateCenterTask extends AsyncTask<String, Object, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String string) {

            if (string != null) {
                try {
                    // Expects an array whose first object holds version, item, title, message,
                    // details and download. A missing key throws JSONException, and any fields
                    // assigned before that point keep their new values.
                    JSONArray updateStates = new JSONArray(string);
                    JSONObject updateState = updateStates.getJSONObject(0);
                    ota_onlineVersion = updateState.getString("version");
                    //item
                    Glide.with(OtaActivity.this).load(updateState.getString("item")).into(ota_updateItem);
                    //title-message
                    ota_updateTitle.setText(updateState.getString("title"));
                    ota_updateMessage.setText(updateState.getString("message"));
                    //details
                    Glide.with(OtaActivity.this).load(updateState.getString("details")).into(ota_updateDetails);
                    //download
                    ota_updateLink =  updateState.getString("download");
                    if(ota_updateLink != null){
                        setUpdateLink(ota_updateLink);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... path) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request.Builder builder = new Request.Builder();
                // The whole preference value is used as the request URL, and the call runs
                // synchronously on the background thread.
                builder.url(path[0]);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Downloads the APK on a worker thread and reports whole percentages to the dialog. On success
     * it launches the package installer; on failure it shows a toast.
     */
    private class UpdateEngineTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog(0) runs onCreateDialog synchronously, so prgDialog exists before any
            // progress update can reach it.
            showDialog(0);

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                File downloadDir = Environment.getExternalStoragePublicDirectory("download");
                File myFile = new File(downloadDir, downloadapkName);
                Uri URI = Uri.fromFile(myFile);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // file:// URIs cannot be shared on API 24+, use the FileProvider
                    URI = FileProvider.getUriForFile(
                            OtaActivity.this,
                            "isee.vitrin.tvl.provider", myFile);
                }
                // setDataAndType replaces the data given to the constructor and adds the
                // package-archive MIME type. The read-permission flag lets the installer open a
                // content URI.
                Intent promptInstall = new Intent(Intent.ACTION_VIEW, URI);
                promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                promptInstall.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                promptInstall.setDataAndType(URI, "application/vnd.android.package-archive");
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(promptInstall);
                prgDialog.cancel();

                // The activity closes as soon as the installer has been launched. The install
                // result is not awaited here.
                finish();
            } else {
                prgDialog.cancel();
                Toast.makeText(OtaActivity.this,
                        getResources().getString(R.string.download_app_wizard), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... params) {
            super.onProgressUpdate(params);
            // Progress arrives as a decimal string built in doInBackground, for example "42".
            prgDialog.setProgress(Integer.parseInt(params[0]));
        }

        @Override
        protected Boolean doInBackground(String... path) {

            try {
                URL url = new URL(path[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                String PATH = Environment.getExternalStorageDirectory().toString() + "/download/";
                File file = new File(PATH);
                if (!file.exists())
                    file.mkdir();

                // The suffix runs from 1 to 10000. For example, nextInt returning 41 gives
                // "application42.apk", and any older file with that name is deleted first.
                int rand = new Random().nextInt(10000) + 1;
                downloadapkName = "application" + String.valueOf(rand) + ".apk";
                File outputFile = new File(file, downloadapkName);
                if (outputFile.exists())
                    outputFile.delete();
                try (FileOutputStream fos = new FileOutputStream(outputFile);
                     InputStream is = c.getInputStream()) {
                    // The percentage is computed in long arithmetic. For example, downloaded
                    // 1,024,000 bytes of a total of 2,048,000 gives 102,400,000 / 2,048,000 = 50,
                    // and that product would overflow an int for files larger than about 21 MB.
                    int total = c.getContentLength();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    long downloaded = 0;
                    while ((len = is.read(buffer)) != -1) {
                        downloaded += len;
                        fos.write(buffer, 0, len);
                        publishProgress("" + (int) ((downloaded * 100) / total));
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                } finally {
                    // Runs even when streaming throws, so the connection is always released before
                    // the catch blocks return false.
                    c.disconnect();
                }
                return true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;

            } catch (IOException e) {
                e.printStackTrace();
                return false;

            } catch (Exception e) {
                return false;

            }
        }
    }

}
