/*
 * Shows an update screen whose image, title and message come from an update-center JSON fetched
 * when the activity is created. When the user confirms, it downloads a new APK and opens the
 * system installer for it. onCreate binds the views and starts getUpdateCenterTask, whose result
 * fills those views and sets onlineVersion, onlineVersionName and updateLink. StartUpdateTask then
 * checks the storage permission and that link, asks for confirmation and runs UpdateEngineTask.
 * That task opens the progress dialog through showDialog, so prgDialog is assigned before any
 * progress or result reaches it.
 */
package isee.vitrin.tvl.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import isee.vitrin.tvl.BuildConfig;
import isee.vitrin.tvl.R;
import isee.vitrin.tvl.services.ApkInstalledReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UpdateActivity extends Activity {

    ImageView updateItem,updateDetails;
    TextView updateTitle,updateMessage;
    Button updateButton,ignoreButton;
    ProgressBar progressBar;
    public static String TYPE_LAUNCHER="launcher";
    public static String TYPE_SDK="sdk";
    ProgressDialog prgDialog;

    /**
     * Stays null until the update-center response is parsed; StartUpdateTask treats null or empty
     * as a network error and offers no download.
     */
    public String updateLink;
    ApkInstalledReceiver receiver;
    public String getUpdateLink() {
        return updateLink;
    }

    public void setUpdateLink(String updateLink) {
        this.updateLink = updateLink;
    }

    /**
     * Version code from the server; it forms the APK file name both when writing the download and
     * when building the install URI, so both paths resolve to the same file.
     */
    public String onlineVersion;
    public String onlineVersionName;
    static final int REQUEST_INSTALL=1;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // Views must be bound here, before the asynchronous update-center result arrives and
        // writes into them.
        cast();
        JsonUpdateRequest();
        // Only shows a toast when a package broadcast arrives; it does not change any update
        // state.
        receiver = new ApkInstalledReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Log.i("Enter", "Enters here");
                Toast.makeText(
                        context,
                        "App Installed!!!!.",
                        Toast.LENGTH_LONG
                ).show();

            }

        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter iF = new IntentFilter();
        iF.addAction("android.intent.action.PACKAGE_ADDED");
        iF.addAction("android.intent.action.PACKAGE_REPLACED");
        iF.addAction("android.intent.action.PACKAGE_REMOVED");
        iF.addAction("android.intent.action.PACKAGE_INSTALL");
        // The package broadcasts carry a package: data URI, so the filter needs this scheme to
        // match them.
        iF.addDataScheme("package");
        registerReceiver(receiver, iF);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is only active while the
        // activity is visible.
        unregisterReceiver(receiver);
    }

    private void cast() {
        updateItem = findViewById(R.id.updateItem);
        updateTitle =findViewById(R.id.updateTitle);
        updateMessage =findViewById(R.id.updateMessage);
        updateDetails =findViewById(R.id.updateDetails);
        updateButton =findViewById(R.id.updateButton);
        ignoreButton =findViewById(R.id.ignoreButton);
        progressBar =findViewById(R.id.progressbar);
    }


    void JsonUpdateRequest(){
        String updateURL="";
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("updateCenterBox", MODE_PRIVATE);
        // Yields null when no update-center address was stored; the task then fails inside its try
        // block and returns null, and the screen stays unfilled.
        updateURL = preferences.getString("updateCenterKey",null);
        new getUpdateCenterTask().execute(updateURL);
    }

    public void goUpdate(View v) {
        StartUpdateTask();

    }

    /**
     * Version of the running build, shown in the confirmation title next to the server's version
     * name.
     */
    public String appVersionName=BuildConfig.VERSION_NAME;


    /**
     * Ignores id and builds a fresh horizontal dialog each time, with a range of 0 to 100 that
     * matches the percentages published by UpdateEngineTask.
     */
    protected  Dialog onCreateDialog(int id) {
        prgDialog = new ProgressDialog(UpdateActivity.this);
        prgDialog.setMessage("در حال دریافت  نسخه جدید... \nلطفا کمی صبر کنید");
        prgDialog.setMax(100);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        prgDialog.show();
        return prgDialog;
    }

    void StartUpdateTask(){

        // When the permission is missing, isStoragePermissionGranted starts a request and returns
        // false, so nothing else happens; the user has to trigger the update again after granting
        // it.
        if (isStoragePermissionGranted()) {
            if (getUpdateLink() != null && !getUpdateLink().isEmpty()){
                String title = getResources().getString(R.string.update_Alert_title) + " " + appVersionName;
                String msg = getResources().getString(R.string.update_Alert_msg)+" "+onlineVersionName;

                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(title);
                adb.setMessage(msg);
                adb.setPositiveButton(getResources().getString(R.string.update_Alert_pos), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download only starts from the positive button, and it uses whichever
                        // link is current at click time.
                        new UpdateEngineTask().execute(getUpdateLink());
                    }
                }).setNegativeButton(getResources().getString(R.string.update_Alert_neg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog ad = adb.create();
                ad.show();


            }else {
                // An empty link means the update-center response was never parsed, so this case is
                // reported as a network error.
                Toast.makeText(UpdateActivity.this, getResources().getString(R.string.NetworkError), Toast.LENGTH_SHORT).show();

            }


        }



    }
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("", "Permission is granted");
                return true;
            } else {

                Log.v("", "Permission is revoked");
                // Request code 1; onRequestPermissionsResult does not check it and only logs the
                // outcome.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }

    public void goNext(View v) {
        finish();
    }

    /**
     * Downloads the APK at the given URL into the download folder, reports percentage progress,
     * and on success hands the file to the package installer and closes the activity.
     */
    private class UpdateEngineTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Causes onCreateDialog to run and assign prgDialog, which onProgressUpdate and
            // onPostExecute depend on.
            showDialog(0);
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            if (bool) {
                File fi = Environment.getExternalStoragePublicDirectory("download");
                // Rebuilds the same app_name + onlineVersion + ".apk" name that doInBackground
                // wrote.
                File apkFile = new File(fi, getString(R.string.app_name) + onlineVersion + ".apk");
                Uri dlinkUri = Uri.fromFile(apkFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dlinkUri = FileProvider.getUriForFile(UpdateActivity.this,
                                    "isee.vitrin.tvl.provider",
                            apkFile);
                }
                final Intent intent_install = new Intent(Intent.ACTION_VIEW, dlinkUri);
                // Requests the installer's result and skips the unknown-source prompt flag;
                // FLAG_GRANT_READ_URI_PERMISSION below lets the installer read the content URI.
                intent_install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent_install.putExtra(Intent.EXTRA_RETURN_RESULT, true);

                intent_install.setDataAndType(dlinkUri, "application/vnd.android.package-archive");
                intent_install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent_install);
                prgDialog.cancel();
                // The dialog is cancelled and the activity finished after the installer is
                // launched, so the update screen does not remain behind it.
                finish();

            } else {
                prgDialog.cancel();
                // Any download failure ends up here, because doInBackground converts every
                // exception into false.
                Toast.makeText(UpdateActivity.this, getResources().getString(R.string.download_app_wizard), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Values arrive as decimal strings of a whole percentage, such as "50".
            prgDialog.setProgress(Integer.parseInt(values[0]));
        }//end onProgressUpdate

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // The folder is created when missing; the file name includes onlineVersion, so a
                // later version gets a separate file.
                String SDCardRoot = Environment.getExternalStorageDirectory().toString() + "/download/";
                File fold = new File(SDCardRoot);
                if (!fold.exists())
                    fold.mkdir();
                String name = getString(R.string.app_name) + onlineVersion + ".apk";
                File file = new File(fold, name);
                try (FileOutputStream fileOutput = new FileOutputStream(file);
                     InputStream inputStream = conn.getInputStream()) {
                    int totalSize = conn.getContentLength();
                    int downloadedSize = 0;
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        downloadedSize += bufferLength;
                        fileOutput.write(buffer, 0, bufferLength);
                        // Integer percentage of the bytes received so far, for example 512000 of
                        // 1024000 bytes gives 51200000 / 1024000 = 50.
                        publishProgress("" + (downloadedSize * 100) / totalSize);
                    }
                    fileOutput.flush();
                    fileOutput.close();
                    inputStream.close();
                } finally {
                    conn.disconnect();
                }

                // True only after the whole stream has been copied and the connection closed.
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

        }//end doInBackground
    }//end private class

    /**
     * Fetches the update-center response body as a string, then parses its first array element to
     * fill the screen and pick the download link.
     */
    public class getUpdateCenterTask extends AsyncTask<String, Object, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String res) {
            if (res != null) {
                try {
                    // Expects a JSON array; only the element at index 0 is used.
                    JSONArray jo = new JSONArray(res);
                    JSONObject jsonObject = jo.getJSONObject(0);

                    // A missing key throws JSONException, which leaves the fields assigned before
                    // it set and skips the rest.
                    onlineVersion = jsonObject.getString("versionCode");
                    onlineVersionName = jsonObject.getString("versionName");

                    Glide
                            .with(UpdateActivity.this)
                            .load(jsonObject.getString("item"))
                            .into(updateItem);

                    updateTitle.setText(jsonObject.getString("title"));
                    updateMessage.setText(jsonObject.getString("message"));

                    // Loaded as a bitmap into a custom target so the image is set on updateDetails
                    // only once Glide delivers it.
                    Glide
                            .with(UpdateActivity.this)
                            .asBitmap()
                            .load(jsonObject.getString("details"))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    updateDetails.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable drawable) {

                                }
                            });

                    // Picks the "android9" link for any release string containing the character 9
                    // (for example "9"), and the "android10" link otherwise (for example "10" or
                    // "11").
                    if (Build.VERSION.RELEASE.contains("9")) {
                        updateLink = jsonObject.getString("android9");
                    } else {
                        updateLink = jsonObject.getString("android10");
                    }
                    if (updateLink != null) {
                        setUpdateLink(updateLink);
                    }

                } catch (JSONException e) {
                    // Parse errors are only printed, so the screen keeps whatever was filled
                    // before the failure.
                    e.printStackTrace();
                }


            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(params[0]).build();
                com.squareup.okhttp.Response response = client.newCall(request).execute();
                // Any failure in building or running the request returns null, and onPostExecute
                // then does nothing.
                return response.body().string();

            } catch (Exception e) {
                return null;

            }
        }
    }

}
