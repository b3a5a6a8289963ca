package isee.vitrin.tvl.models;

import android.os.AsyncTask;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * A text message to one phone, sent through the SMS service whose address the centers gave.
 */
public class Sms {
    private String service;
    private String text;
    private String phone;

    public Sms(String service, String text, String phone) {
        this.service = service;
        this.text = text;
        this.phone = phone;
    }

    /**
     * An Iranian mobile number: eleven digits starting with 09.
     */
    public static boolean IsValidPhone(String phone) {
        // matches must cover the whole string: "09120000001" passes, while a twelfth digit or a
        // leading + fails.
        return phone != null && phone.matches("09[0-9]{9}");
    }

    /**
     * Posts the text and the phone to the service; true when the service accepted them.
     */
    public Boolean Send() {
        try {
            // Blocks the calling thread until the post ends; an interrupted wait and a failed task
            // both read as false.
            return new SendTask().execute().get();
        } catch (Exception e) {
            return false;
        }
    }

    private class SendTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // A null or malformed service address throws while building and so returns false.
                Request request = new Request.Builder()
                        .url(service)
                        .post(new FormEncodingBuilder().add("text", text).add("phone", phone).build())
                        .build();
                Response response = new OkHttpClient().newCall(request).execute();
                // Only the status code counts (2xx); the body is not read.
                return response.isSuccessful();
            } catch (Exception e) {
                return false;
            }
        }
    }
}
