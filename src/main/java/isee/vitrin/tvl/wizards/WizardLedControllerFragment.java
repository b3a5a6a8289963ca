/*
 * Offers five fixed light-bar choices. A click writes a numeric code to the "persist.led.status"
 * system property and records the same code in the "lightbarrr" preferences under "user_color".
 * setProperties reaches android.os.SystemProperties.set by reflection and swallows any failure, so
 * the preference is written even if the property write did not take effect. The class also holds a
 * sysfs writer (EcoSys), a multipart payment task and an image-download task. Each of these is
 * started only through its own private method.
 */
package isee.vitrin.tvl.wizards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.widget.Toast;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.utils.Utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WizardLedControllerFragment extends WizardExampleBaseStepFragment {
    /**
     * Each ID maps to one property code in onGuidedActionClicked: 1→"5", 2→"2", 3→"1", 4→"4",
     * 5→"0".
     */
    private static final int ACTION_ID_LED1 = 1;
    private static final int ACTION_ID_LED2 = 2;
    private static final int ACTION_ID_LED3 = 3;
    private static final int ACTION_ID_LED4 = 4;
    private static final int ACTION_ID_LED5 = 5;
    /**
     * sysfs node that EcoSys overwrites; if it is missing or not writable, FileWriter throws an
     * IOException.
     */
    private final String PATH_SYS= "/sys/bus/platform/drivers/fd6513_dev/awleds/led_flash";
    /**
     * Set to true around each property write and cleared afterwards; tmpTime reads it and also
     * clears it.
     */
    private boolean flagBreak = false;
    String TAG="LedCtl";

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.english_wizard_led_title);
        String description = getString(R.string.persian_wizard_led_title);
        String breadcrumb = "MEDIABOX" ;
        Drawable icon = getContext().getDrawable(R.drawable.panellightbar4);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // Five non-editable actions; each takes its title from an english_* string resource and
        // its description from the matching persian_* resource.
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LED1)
                .title(getResources().getString(R.string.english_profile_LEDRED))
                .editable(false)
                .description(getResources().getString(R.string.persian_profile_LEDRED))
                .build();
        actions.add(action);
        GuidedAction action1 = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LED2)
                .title(getResources().getString(R.string.english_profile_LEDGREEN))
                .editable(false)
                .description(getResources().getString(R.string.persian_profile_LEDGREEN))
                .build();
        actions.add(action1);
        GuidedAction action2 = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LED3)
                .title(getString(R.string.english_profile_LEDBLUE))
                .editable(false)
                .description(getResources().getString(R.string.persian_profile_LEDBLUE))
                .build();
        actions.add(action2);
        GuidedAction action3 = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LED4)
                .title(getString(R.string.english_profile_LEDSPECTRUM))
                .editable(false)
                .description(getResources().getString(R.string.persian_profile_LEDSPECTRUM))
                .build();
        actions.add(action3);

        GuidedAction action4 = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LED5)
                .title(getString(R.string.english_profile_LEDOFF))
                .editable(false)
                .description(getResources().getString(R.string.persian_profile_LEDOFF))
                .build();
        actions.add(action4);

    }

    // SystemProperties is a hidden API, so it is reached through reflection
    public static void setProperties(String propName ,  String propVal){

       try {
           // The class is loaded by name at runtime; if it cannot be found, the exception is
           // caught below like any other.
           Class spClz = Class.forName("android.os.SystemProperties");

           // Looks up the static set(String, String) method by its exact parameter types.
           Method method = spClz.getMethod("set", new Class[] { String.class, String.class });

           // The receiver is null because the method is static.
           method.invoke(null, new Object[] { propName, propVal });
       } catch (Exception e) {
           // Any failure is only printed, and the caller gets no signal, so callers carry on as if
           // the write succeeded.
           e.printStackTrace();
       }

    }
    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        // The first check stands on its own, and the rest form one if/else chain; because the IDs
        // are distinct, at most one branch matches a click.
        if (ACTION_ID_LED1 == action.getId()) {
            flagBreak = true;
            setProperties("persist.led.status", "5");
            flagBreak = false;
            // Stores the same code that the property received, so the last choice can be read back
            // from "lightbarrr"/"user_color".
            Utils.writePreferences(getActivity().getApplicationContext(),"lightbarrr","user_color","5");
        }if (ACTION_ID_LED2 == action.getId()) {
            flagBreak = true;
            setProperties("persist.led.status", "2");
            flagBreak = false;
            Utils.writePreferences(getActivity().getApplicationContext(),"lightbarrr","user_color","2");
        } else if (ACTION_ID_LED3 == action.getId()) {
            flagBreak = true;
            setProperties("persist.led.status", "1");
            flagBreak = false;
            Utils.writePreferences(getActivity().getApplicationContext(),"lightbarrr","user_color","1");
        } else if (ACTION_ID_LED4 == action.getId()) {
            flagBreak = true;
            setProperties("persist.led.status", "4");
            // tmpTime is entered with flagBreak already true, so its loop stops on the first pass
            // and clears the flag; the next line sets it false again anyway.
            tmpTime();
            flagBreak = false;
            Utils.writePreferences(getActivity().getApplicationContext(),"lightbarrr","user_color","4");
        }else if (ACTION_ID_LED5 == action.getId()) {
            flagBreak = true;
            setProperties("persist.led.status", "0");
            flagBreak = false;
            Utils.writePreferences(getActivity().getApplicationContext(),"lightbarrr","user_color","0");
        }

    }
    /**
     * Loops up to 10000 times on the calling thread; if flagBreak is set on any pass, it clears
     * the flag and leaves the loop at once.
     */
    private void tmpTime(){
        for (int i=0;i<10000;i++){
            if (flagBreak){
                flagBreak=false;
                break;
            }
        }
    }

    /**
     * Overwrites PATH_SYS with the given text (append is false). Returns true on success, or false
     * after logging if the file cannot be opened or written.
     */
    private boolean EcoSys(String activityId  ){
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(PATH_SYS, false));
            bw.write(activityId);
            // close flushes the buffered text to the node; before this, the value may not have
            // reached the file.
            bw.close();
            Log.d(TAG, "write===========" + activityId);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "can't write the " + PATH_SYS);
            return false;
        }
        return true;
    }

    /**
     * Starts paymentTask with phone, then amount; the catch only covers failures raised while
     * starting the task.
     */
    private void setPaymentParam(String phone, String amount) {
        try {
            new paymentTask().execute(phone, amount);
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), "Error in payment", Toast
                    .LENGTH_SHORT).show();
        }
    }


    /**
     * Starts the download in the background and returns nothing to the caller; exceptions raised
     * while starting the task are printed.
     */
    private void getDrawableFromUrl(String urlString) {
        try {
            new getDrawablefromUrlTask().execute(urlString);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Same request flow as the charging step, except the base URL is read straight from
     * SharedPreferences with a built-in fallback.
     */
    public class paymentTask extends AsyncTask<String, Object, String> {
        private final OkHttpClient client = new OkHttpClient();
        private String Transection_URL = "transaction/";

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A non-null result is opened as a URI with ACTION_VIEW; null stands for every failure
            // in doInBackground.
            if (s != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                startActivity(intent);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Transaction failed",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                SharedPreferences shared = getActivity().getApplicationContext().getSharedPreferences
                        ("serverCenterBox", Context.MODE_PRIVATE);
                // When "serverCenterKey" is absent, the built-in base is used, so a request is
                // always attempted; the base must end with a slash because the path is appended.
                String url = (shared.getString("serverCenterKey", "http://203.0.113.10:8000/box/"));
                OkHttpClient client = new OkHttpClient().newBuilder().build();
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("phone", params[0])
                        .addFormDataPart("amount", params[1])
                        .build();
                Request request = new Request.Builder()
                        .url(url + Transection_URL)
                        .method("POST", body)
                        .build();
                // A blocking call is acceptable here because it runs on the AsyncTask worker
                // thread.
                Response response = client.newCall(request).execute();
                String resStr = response.body().string();
                JSONObject resJson = new JSONObject(resStr);
                // A reply without "result" throws JSONException, which is caught below and
                // returned as null.
                result = resJson.getString("result");
                return result;
            } catch (Exception e) {
                return null;
            }
        }

    }

    /**
     * Downloads an image from a URL over its default connection and wraps it in a BitmapDrawable
     * that uses this fragment's resources.
     */
    private class getDrawablefromUrlTask extends AsyncTask<String, Object, Drawable> {

        @Override
        protected void onPostExecute(Drawable s) {
            super.onPostExecute(s);
        }

        @Override
        protected Drawable doInBackground(String... params) {
            try {

                URL url = new URL(params[0]);
                // decodeStream returns null for data it cannot decode, and the BitmapDrawable then
                // wraps a null bitmap rather than failing.
                Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                Resources res = getResources();
                Drawable drawable = new BitmapDrawable(res, bmp);

                return drawable;
            } catch (NetworkOnMainThreadException np) {
                System.out.println(np);
            } catch (Exception e) {
                System.out.println(e);
            }
            return null;
        }

    }
}
