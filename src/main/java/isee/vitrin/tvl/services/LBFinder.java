/*
 * Runs as an Android service that, on a repeating timer, downloads a JSON list of endpoint
 * addresses into SharedPreferences and then picks a working server node from a node list. The
 * process is driven by onCreate, which posts a self-rescheduling runnable on a Handler. Each tick
 * reads the interval, starts getCenterTask to save the endpoints, and starts getNodeListTask using
 * the node list URL saved earlier. The node task fills the shared nodes list, and a pool thread
 * then runs isConnectedToServer over it. That method checks each node with a ping and a blocking
 * HTTP probe and saves the first node that passes.
 */
package isee.vitrin.tvl.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import isee.vitrin.tvl.models.Node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBFinder extends Service {

    public Handler handler = null;
    public static Runnable runnable = null;

    /**
     * Delay between ticks, in minutes. It starts at 1, and after each tick getIntervalTime
     * replaces it with the stored value. Because the field is static, a later instance in the same
     * process starts with the last value read.
     */
    private static long interval_LB = 1;

    public static final String prefix = "http://";
    public static final String suffix = "/TSCO/users/findByPhone/09000000000";

    /**
     * Written on the main thread by getNodeListTask.onPostExecute and read on a pool thread by
     * isConnectedToServer.
     */
    private List<Node> nodes = new ArrayList<>();
    public Context context = this;

    @Override
    public void onCreate() {

        handler = new Handler();

        // The runnable posts itself again at the end of each run, so ticks repeat until onDestroy
        // removes it.
        runnable = new Runnable() {
            @Override
            public void run() {

                // Reading the interval first means the delay posted at the end of this tick
                // already uses the latest stored value.
                getIntervalTime();

                JsonCenterRequest();
                // The node URL read here comes from a previous center response, not the one just
                // requested. Both requests are asynchronous, so the new center data may not be
                // saved yet.
                JsonNodeRequest();

                handler.postDelayed(runnable, interval_LB * 60 * 1000);
            }
        };
        handler.postDelayed(runnable, interval_LB * 60 * 1000);
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the pending tick so the loop stops along with the service.
        handler.removeCallbacks(runnable);
    }

    // Interval in minutes, stored by getCenterTask
    private void getIntervalTime() {
        try {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("LBCenterBox", MODE_PRIVATE);
            // When nothing is stored the default is "10", giving 10 * 60 * 1000 = 600000 ms
            // between ticks. A non-numeric value makes Integer.valueOf throw, and the catch then
            // keeps the previous interval.
            String interval = sp.getString("LBIntervalkey", "10");
            if (!TextUtils.isEmpty(interval))
                interval_LB = Integer.valueOf(interval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void JsonCenterRequest() {
        (new getCenterTask()).execute("https://config.example/tscobox/centers/v10/v10.json");
    }

    void JsonNodeRequest() {

        String nodeURL = null;
        // This stays null until some getCenterTask has saved serviceCenter, so no node request is
        // made before that.
        nodeURL = context.getApplicationContext().getSharedPreferences("nodeCenterBox", MODE_PRIVATE).getString("nodeCenterKey", null);
        if (nodeURL != null) {
            (new getNodeListTask()).execute(nodeURL);
        }
    }

    public class getCenterTask extends AsyncTask<String, Object, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... centerPath) {

            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(centerPath[0]).build();
                Response response = client.newCall(request).execute();
                // Any network or read failure returns null, and onPostExecute then does nothing.
                return response.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                try {

                    // The response must be a JSON array, and only its first object is used. Every
                    // key is read before any value is written, so one missing key throws
                    // JSONException and leaves all stored values unchanged.
                    JSONArray mainArray = new JSONArray(result);
                    JSONObject mainJson = mainArray.getJSONObject(0);

                    String updateCenter = mainJson.getString("updateCenter");
                    String notifyCenter = mainJson.getString("notifyCenter");
                    String smsServiceCenter = mainJson.getString("smsServiceCenter");
                    String profileImgCenter = mainJson.getString("profileImgCenter");
                    String nodeCenter = mainJson.getString("serviceCenter");
                    String logoImgCenter = mainJson.getString("logoCenter");
                    String alertCenter = mainJson.getString("alertCenter");
                    String analyzeCenter = mainJson.getString("analyzeCenter");
                    String analyzeInterval = mainJson.getString("analyzeInterval");
                    // LBInterval is stored as a string under LBIntervalkey, where getIntervalTime
                    // parses it as minutes.
                    String LBInterval = mainJson.getString("LBInterval");

                    // Store data in Shared Preferences...
                    context.getApplicationContext().getSharedPreferences("updateCenterBox", MODE_PRIVATE).edit().putString("updateCenterKey", updateCenter).commit();
                    context.getApplicationContext().getSharedPreferences("notifyCenterBox", MODE_PRIVATE).edit().putString("notifyCenterKey", notifyCenter).commit();
                    context.getApplicationContext().getSharedPreferences("smsServiceBox", MODE_PRIVATE).edit().putString("smsServiceKey", smsServiceCenter).commit();
                    context.getApplicationContext().getSharedPreferences("profileImgBox", MODE_PRIVATE).edit().putString("profileImgKey", profileImgCenter).commit();
                    // The serviceCenter value becomes the URL that JsonNodeRequest reads on later
                    // ticks.
                    context.getApplicationContext().getSharedPreferences("nodeCenterBox", MODE_PRIVATE).edit().putString("nodeCenterKey", nodeCenter).commit();
                    context.getApplicationContext().getSharedPreferences("logoImgBox", MODE_PRIVATE).edit().putString("logoImgKey", logoImgCenter).commit();
                    context.getApplicationContext().getSharedPreferences("alertCenterBox", MODE_PRIVATE).edit().putString("alertCenterKey", alertCenter).commit();
                    context.getApplicationContext().getSharedPreferences("analyzeCenterBox", MODE_PRIVATE).edit().putString("analyzeCenterkey", analyzeCenter).commit();
                    // Two keys share the analyzeCenterBox file, so the center URL and the interval
                    // are stored side by side.
                    context.getApplicationContext().getSharedPreferences("analyzeCenterBox", MODE_PRIVATE).edit().putString("analyzeIntervalkey", analyzeInterval).commit();
                    context.getApplicationContext().getSharedPreferences("LBCenterBox", MODE_PRIVATE).edit().putString("LBIntervalkey", LBInterval).commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class getNodeListTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... nodeCenter) {

            try {

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(nodeCenter[0]).build();
                Response response = client.newCall(request).execute();
                return response.body().string();

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                try {
                    // The list is cleared only after the text parses as an array. If an element is
                    // missing a key partway through the loop, the list is left holding only the
                    // elements before it.
                    JSONArray nodeArray = new JSONArray(result);

                    nodes.clear();

                    for (int i = 0; i < nodeArray.length(); i++) {

                        String ip = nodeArray.getJSONObject(i).getString("ip");
                        String port = nodeArray.getJSONObject(i).getString("port");
                        String weight = nodeArray.getJSONObject(i).getString("weight");
                        String center = nodeArray.getJSONObject(i).getString("center");

                        // The weight is kept on the Node, but node choice in isConnectedToServer
                        // goes only by list order.
                        Node node = new Node(center, ip, port, weight);
                        nodes.add(node);
                    }

                    if (nodes != null) {

                        // Save the first reachable node if it differs from the stored one. The
                        // checks ping and wait on the network, so they run off the main thread.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                            // The default is "", so the first node found always counts as
                            // different and gets saved.
                            String savedNode = getApplicationContext().getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE).getString("serverCenterKey", "");
                            String currentNode = isConnectedToServer();
                            // The stored node is rewritten only when a node passed both checks and
                            // its URL changed. A null result keeps the old value.
                            if ((currentNode != null) && (!TextUtils.equals(savedNode, currentNode)))
                                getApplicationContext().getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE).edit().putString("serverCenterKey", currentNode).commit();
                        });
                    }

                } catch (JSONException e) {
                }
            }
        }
    }

    private class ServiceCheckTask extends AsyncTask<String, Object, Boolean> {

        @Override
        protected Boolean doInBackground(String... path) {

            try {

                Response response;
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(path[0]).build();
                response = client.newCall(request).execute();
                // OkHttp treats status codes 200 to 299 as successful. Other statuses and
                // exceptions give false.
                if (response.isSuccessful())
                    return true;
                else
                    return false;

            } catch (Exception e) {

                return false;
            }
        }
    }

    private boolean getDataSuccess(String param) throws ExecutionException, InterruptedException {

        ServiceCheckTask task = new ServiceCheckTask();
        // get() blocks the caller until the probe finishes, so this must only run off the main
        // thread, as it does from the pool lambda.
        return task.execute(param).get();
    }

    public String isConnectedToServer() {

        try {

            String currentNode = null;
            for (Node node : nodes) {

                // Nodes without an ip are skipped. The catch below turns any exception, including
                // an interrupted get(), into null.
                if (node.getIp() != null) {

                    if (isOnline(node.getIp())) {

                        if (getDataSuccess(prefix + node.getIp() + ":" + node.getPort() + suffix)) {

                            currentNode = prefix + node.getIp() + ":" + node.getPort() + "/TSCO/";
                            break;
                        }
                    }
                }
            }
            return currentNode;

        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    private int getNetSpeed() {
        try {

            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            // If there is no active network, the capabilities are null. The resulting exception is
            // caught and the method returns -1.
            NetworkCapabilities capabilities = cManager.getNetworkCapabilities(cManager.getActiveNetwork());

            int upSpeed = capabilities.getLinkUpstreamBandwidthKbps();
            int downloadSpeed = capabilities.getLinkDownstreamBandwidthKbps();

            // Returns the downstream bandwidth estimate in kbps.
            return downloadSpeed;
        }
        catch (Exception e) {
            return -1;
        }
    }

    public boolean isOnline(String ip) {

        Runtime runtime = Runtime.getRuntime();
        try {

            // Sends a single ping and waits for the process to exit. Exit code 0 means a reply
            // arrived, while an IO error or an interrupt yields false.
            Process ipProcess = runtime.exec(new String[]{"/system/bin/ping", "-c", "1", ip});
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);

        } catch (IOException e) {

            e.printStackTrace();
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
        return false;
    }
}
