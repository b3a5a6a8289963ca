/*
 * Loads notifications from the server's notify endpoint and picks out a highlighted one.
 * getAllNotification runs getAllNotifyTask and waits on get(); the task keeps only parsed
 * notifications whose flag equals 1. find_highlight_notificatios then takes such a list and
 * searches it from the end.
 */
package isee.vitrin.tvl.controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import isee.vitrin.tvl.models.Notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NotificationController{

    public String BASE_URL;
    private String NOTIFICATION_API_URL;
    private Context context;
    public NotificationController( Context c,String BASE) {
        context = c;
        BASE_URL = BASE;
        // Both branches build the same URL, so for any base the endpoint is BASE + "notify/all".
        if(BASE.equals("http://203.0.113.10:8080/TSCO/")) {
            NOTIFICATION_API_URL = BASE + "notify/all";
        }
        else {
            NOTIFICATION_API_URL = BASE + "notify/all";
        }
    }

    public  class getAllNotifyTask extends AsyncTask<String, Object, List<Notification>> {
        @Override
        protected List<Notification> doInBackground(String... params) {
            try {
                List<Notification> notifications = new ArrayList<>();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(params[0])
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                JSONArray arr = new JSONArray(res);
                for (int i = 0; i < arr.length(); i++) {
                    Notification notification = Notification.getNotificationFromJsonObject(arr.getJSONObject(i));
                    // Null parses and any flag other than 1 are dropped; for example, flags [1, 0,
                    // 1] leave two notifications.
                    if (notification != null && notification.getFlag() == 1)
                        notifications.add(notification);
                }
                return notifications;
            } catch (Exception e) {
                return null;
            }
        }
    }
    /**
     * Walks from the last index down and returns the first match, which is the last-positioned
     * notification whose highlight contains "1". Because it uses contains, "10" also matches.
     * Returns null when nothing matches; a null list or a null highlight throws
     * NullPointerException.
     */
    public Notification find_highlight_notificatios(List<Notification> all_notifyes)
    {       Notification last_notifye=null;
            for (int i = all_notifyes.size()-1; i>=0  ; i--) {
                Notification notification=all_notifyes.get(i);
                if(notification.getHighlight().contains("1"))
                   {last_notifye=notification;
                    return notification;}

        }

    return last_notifye;
    }

    public List<Notification> getAllNotification(){
        try {
            // Any failure in the task or in get() gives null, which callers must tell apart from
            // an empty list.
            return new getAllNotifyTask().execute(NOTIFICATION_API_URL).get();
        } catch (Exception e) {
            return null;
        }

    }




}
