/*
 * Runs the first setup-wizard screen. It sets a bundled wallpaper, shows the Ethernet MAC and
 * device serial, and drives a three-box checklist (network, service, ready) from background tasks.
 * A Timer started in onCreate fires every 5 seconds and starts NetworkTask, which pings a host. On
 * success it registers a Utils callback that ticks the service box and, when an analyze-center
 * base URL is stored, starts isExistTask with the serial. A false result there shows the checklist
 * and, on release 10, starts ProductManagerTask, whose result ticks the ready box, reveals the two
 * cOne views and cancels the timer.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import isee.vitrin.tvl.BuildConfig;
import isee.vitrin.tvl.R;
import isee.vitrin.tvl.utils.Utils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WizardStep0Activity extends Activity {


    Button startBtn;
    TextView macText, serialText;

    public Handler handler = null;
    public static Runnable runnable;
    LinearLayout mcOne1, mcOne2;

    RadioButton radioButtonNetwork, radioButtonService, radioButtonReady;
    /**
     * Created in onCreate and cancelled either by ProductManagerTask's result or in onDestroy; a
     * cancelled Timer cannot be scheduled again.
     */
    public Timer timer;
    public Utils utils;


    /**
     * Read once in onCreate; both posting tasks return false without sending any request when it
     * is null or the literal "unknown".
     */
    public String serial;

    /**
     * Issues a GET to strings[0] and reports success for any non-empty response body; every
     * exception, including a network failure, yields false.
     */
    public class ServiceTask extends AsyncTask<String, Object, Boolean> {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            radioButtonService.setChecked(aBoolean);

            if (aBoolean){
                // The "productCenterBox" preference holds a base URL to which "product/setData" is
                // appended; with nothing stored, no registration is attempted.
                String productCenterKey = getSharedPreferences("productCenterBox", MODE_PRIVATE).getString("productCenterKey", null);
                if (productCenterKey != null)
                    new ProductManagerTask().execute(productCenterKey + "product/setData");
            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();

                com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                        .url(strings[0])
                        .build();


                com.squareup.okhttp.Response response = client.newCall(request).execute();


                String data = response.body().string();
                if (TextUtils.isEmpty(data))
                    return false;
                else
                    return true;
            } catch (Exception e) {
            }

            return false;
        }


    }

    /**
     * Posts a multipart form describing the device to strings[0] and returns the boolean "Result"
     * field of the JSON reply; a missing field, a non-JSON body or any I/O error ends in false.
     */
    public class ProductManagerTask extends AsyncTask<String, Object, Boolean> {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            radioButtonReady.setChecked(aBoolean);
            // Stops the 5-second polling on either outcome, so no further NetworkTask runs after
            // the first registration attempt completes.
            timer.cancel();
            if (aBoolean) {
                mcOne1.setVisibility(View.VISIBLE);
                mcOne2.setVisibility(View.VISIBLE);
            }
            else{
                // On failure the cOne views are still shown, but the three checklist boxes are
                // removed from the layout.
                mcOne1.setVisibility(View.VISIBLE);
                mcOne2.setVisibility(View.VISIBLE);
                radioButtonNetwork.setVisibility(View.GONE);
                radioButtonService.setVisibility(View.GONE);
                radioButtonReady.setVisibility(View.GONE);

            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {

                String device = Build.DEVICE;
                String deviceHardware = Build.HARDWARE;
                String deviceHost = Build.HOST;
                String deviceId = Build.ID;
                String deviceName = Build.MODEL;
                String deviceBrand = Build.BRAND;
                String sdkVersion = Build.VERSION.RELEASE;
                final String launcherVersion = String.valueOf(BuildConfig.VERSION_CODE);
                String buildVersion = Build.DISPLAY;

                // TextUtils.equals accepts null, so a null serial reaches the second test and also
                // returns false before any form field is built.
                if (TextUtils.equals(serial, "unknown") || serial == null) {
                    return false;
                }
                String macAddress = Utils.getMacAddress("eth0");
                final Calendar calendar = Calendar.getInstance();
                // Taken from the clock at request time and formatted by Date.toString.
                String releaseDate = calendar.getTime().toString();
                String filimoSubscription = "";


                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("device", device)
                        .addFormDataPart("deviceHardware", deviceHardware)
                        .addFormDataPart("deviceHost", deviceHost)
                        .addFormDataPart("deviceId", deviceId)
                        .addFormDataPart("serial", serial)
                        .addFormDataPart("deviceName", deviceName)
                        .addFormDataPart("deviceBrand", deviceBrand)
                        .addFormDataPart("sdkVersion", sdkVersion)
                        .addFormDataPart("launcherVersion", launcherVersion)
                        .addFormDataPart("buildVersion", buildVersion)
                        .addFormDataPart("macAddress", macAddress)
                        .addFormDataPart("releaseDate", releaseDate)
                        .addFormDataPart("filimoSubscriptionCode", filimoSubscription)
                        .build();
                Request request = new Request.Builder()
                        .url(strings[0])
                        .method("POST", body)
                        .build();
                Response response = client.newCall(request).execute();

                // body().string() reads the whole reply into memory; a non-JSON reply makes the
                // next line throw, and the catch turns that into false.
                String responseString = response.body().string();

                JSONObject jsonObject = new JSONObject(responseString);

                return jsonObject.getBoolean("Result");
            } catch (Exception e) {


            }
            return false;
        }
    }

    /**
     * Posts only the serial to strings[0] and returns the JSON "Result" boolean, or false on any
     * failure. True reveals the cOne views directly; false shows the checklist and may start
     * ProductManagerTask.
     */
    public class isExistTask extends AsyncTask<String, Object, Boolean> {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (!aBoolean) {
                radioButtonNetwork.setVisibility(View.VISIBLE);
                radioButtonService.setVisibility(View.VISIBLE);
                radioButtonReady.setVisibility(View.VISIBLE);

                String productCenterKey = getSharedPreferences("productCenterBox", MODE_PRIVATE).getString("productCenterKey", null);
                // Registration is attempted only when the OS release string is exactly "10"; on
                // other releases a false result leaves the checklist showing and the timer
                // running.
                if (productCenterKey != null && Build.VERSION.RELEASE.equals("10"))
                    new ProductManagerTask().execute(productCenterKey + "product/setData");


            }else{
                mcOne1.setVisibility(View.VISIBLE);
                mcOne2.setVisibility(View.VISIBLE);

            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {

                if (TextUtils.equals(serial, "unknown") || serial == null) {
                    return false;
                }

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();

                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("serial", serial)
                        .build();
                Request request = new Request.Builder()
                        .url(strings[0])
                        .method("POST", body)
                        .build();
                Response response = client.newCall(request).execute();

                String responseString = response.body().string();

                JSONObject jsonObject = new JSONObject(responseString);

                return jsonObject.getBoolean("Result");
            } catch (Exception e) {


            }
            return false;
        }
    }


    /**
     * Checks reachability by pinging strings[0] on a background thread and ticks the network box
     * with the result.
     */
    public class NetworkTask extends AsyncTask<String, Object, Boolean> {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            radioButtonNetwork.setChecked(aBoolean);

            if (aBoolean) {
                // The service box is cleared here and is ticked again only when Utils invokes the
                // callback below.
                radioButtonService.setChecked(false);
                // Each successful poll registers a new callback, so while online this runs every 5
                // seconds until the timer stops.
                utils.setOnBaseRequestListener(() -> {

                    radioButtonService.setChecked(true);

                    // For a stored base URL B, the existence check below posts to B +
                    // "analyze/getData/check".
                    String analyzeCenterRead = getApplicationContext().getSharedPreferences("analyzeCenterBox", MODE_PRIVATE).getString("analyzeCenterkey", null);


                    // Without a stored analyze center no existence check is made.
                    if (analyzeCenterRead != null) {

                        new isExistTask().execute(analyzeCenterRead + "analyze/getData/check");
                    }

                });

            }
            super.onPostExecute(aBoolean);
        }

        /**
         * Runs one ICMP echo through the system ping binary and treats exit status 0 (a reply
         * received) as online; an I/O error or an interrupt returns false.
         */
        public boolean isOnline(String address) {
            Runtime runtime = Runtime.getRuntime();
            try {
                Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + address);
                // Blocks the background thread until the ping process finishes.
                int     exitValue = ipProcess.waitFor();
                return (exitValue == 0);

            } catch (IOException e)          { e.printStackTrace(); }
            catch (InterruptedException e) { e.printStackTrace(); }
            return false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {

                return isOnline(strings[0]);
            } catch (Exception e) {

            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_step0);

        utils = new Utils(this);
        setWallpaper();

        startBtn = findViewById(R.id.start);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });

        macText = findViewById(R.id.macText);
        serialText = findViewById(R.id.serialText);

        mcOne1 = findViewById(R.id.cOne1);
        mcOne2 = findViewById(R.id.cOne2);

        radioButtonNetwork = findViewById(R.id.radioBtnNetwork);
        radioButtonService = findViewById(R.id.radioBtnService);
        radioButtonReady = findViewById(R.id.radioBtnReady);

        // Set before the timer starts any task, since ProductManagerTask and isExistTask read this
        // field from their worker threads.
        serial = Utils.getDeviceSerial();

        // The same "eth0" MAC is read again by ProductManagerTask when it builds its form.
        macText.setText(Utils.getMacAddress("eth0"));
        serialText.setText(serial);


        // The first run is immediate (delay 0), then one every 5000 ms on the Timer's own thread
        // rather than the UI thread.
        timer = new Timer();
        // schedules the task to be run in an interval
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                TimerFuction();
            }
        }, 0, 5000);

    }

    public void TimerFuction() {

        // A fresh task is made per tick, since an AsyncTask instance can execute only once.
        new NetworkTask().execute("google.com");


    }


    /**
     * Resumes the wizard at the step saved by the later screens. A value of 0 or a missing value
     * opens step 1, 1 opens step 2, 2 opens step 3, and 3 or more opens step 4, each finishing
     * this screen; only a negative value stays here and shows the finish toast.
     */
    private void goForward() {
        Context mContext = getApplicationContext();
        // Restore preferences
        SharedPreferences preferences = mContext.getSharedPreferences("Wizards",
                MODE_PRIVATE);
        int step = preferences.getInt("step", 0);
        if (step == 0) {
            Intent i = new Intent(WizardStep0Activity.this, WizardStep1Activity.class);
            startActivity(i);
            finish();
        } else if (step == 1) {
            Intent i = new Intent(WizardStep0Activity.this, WizardStep2Activity.class);
            startActivity(i);
            finish();
        } else if (step == 2) {
            Intent i = new Intent(WizardStep0Activity.this, WizardStep3Activity.class);
            startActivity(i);
            finish();
        } else if (step >= 3) {
            Intent i = new Intent(WizardStep0Activity.this, WizardStep4Activity.class);
            startActivity(i);
            finish();
        } else {
            Toast.makeText(WizardStep0Activity.this, getResources().getString(R.string.wizard_finish), Toast.LENGTH_LONG).show();
        }
    }


    private void setWallpaper() {
        // Replaces the system wallpaper with the bundled bg drawable; an IOException from
        // WallpaperManager is ignored.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
        try {
            manager.setBitmap(bitmap);
        } catch (IOException e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen repeats the request.
        utils.JsonCenterRequest();
    }

    @Override
    protected void onDestroy() {
        // the polling ends with the screen
        timer.cancel();
        super.onDestroy();
    }
}
