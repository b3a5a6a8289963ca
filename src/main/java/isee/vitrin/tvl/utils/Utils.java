/*
 * Collects Android helpers for the app. They cover string preferences, listing launchable apps,
 * converting Gregorian dates to Solar Hijri text through the inner SolarCalendar, reading the
 * device's IP, MAC and serial, and opening notifications in activities while recording seen
 * notification IDs. Two AsyncTasks do network work: getCenterTask downloads a JSON list of service
 * URLs into separate preference files, sets LIVE_URL and SHOP_URL, then calls the listener.
 * FilimoLogTsak posts a movie log to the service center that getCenterTask stored, so that request
 * must finish first. Instance methods that touch preferences need the Context constructor.
 */
package isee.vitrin.tvl.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import isee.vitrin.tvl.BuildConfig;
import isee.vitrin.tvl.activities.NotifyImageActivity;
import isee.vitrin.tvl.activities.NotifyTextActivity;
import isee.vitrin.tvl.activities.NotifyUrlActivity;
import isee.vitrin.tvl.activities.NotifyVideoActivity;
import isee.vitrin.tvl.models.AppDetail;
import isee.vitrin.tvl.models.Notification;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most helpers are static; the instance holds a Context and a listener that only the two
 * AsyncTasks and setFilimoLog use.
 */
public class Utils {

    /**
     * Stays null when the no-argument constructor is used, so JsonCenterRequest and setFilimoLog
     * need an instance built with a Context.
     */
    private Context context;

    public Utils() { }

    public Utils(Context mcontext) {
        this.context = mcontext;
    }

    public static final String MEDIA_SERVER_URL = "http://203.0.113.10:8000/TSCO/";
    public static final String MEDIA_SERVER_SPRING = "http://203.0.113.20:8080/TSCO/";
    public static final String MEDIA_SERVER_DJANGO = "http://203.0.113.10:8000/TSCO/";
    /**
     * The PFREFRENCE_* pairs name a preferences file and a key inside it, for use with
     * writePreferences and readPrefrences.
     */
    public static final String PFREFRENCE_USER_LOGIN = "user";
    public static final String PFREFRENCE_USER_LOGIN_KEY = "user_phone";
    public static final String PFREFRENCE_LED_COLOR = "lightbarrr";
    public static final String PFREFRENCE_LED_COLOR_KEY = "user_color";

    public static final String PFREFRENCE_MOVIE_DURATION = "movie_duration";
    /**
     * Static and null until getCenterTask reads "liveCenter"; SHOP_URL works the same way with
     * "shopCenter".
     */
    public static String LIVE_URL;
    public static String SHOP_URL;


    public static Integer get_sdkVersion() {
        return 13;
    }
    public static Integer get_launcherVersionCode() {
        return BuildConfig.VERSION_CODE;
    }


    /**
     * apply() writes to disk asynchronously, so the call returns before the value is saved to
     * disk, though reads in this process see it at once.
     */
    public static void writePreferences(Context mContext, String FILE_NAME, String key, String value) {
        SharedPreferences settings = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "" rather than null when the key has never been written.
     */
    public static String readPrefrences(Context mContext, String FILE_NAME, String key) {
        SharedPreferences settings = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Lists launcher activities of every package except this app's own, sorted by label ignoring
     * case, so "apps" and "Browser" come out in that order.
     */
    public static List<AppDetail> loadApplications(Context mContext) {
        PackageManager packageManager = mContext.getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(mainIntent, 0);

        List<AppDetail> apps = new ArrayList<AppDetail>();
        if (availableActivities != null) {
            for (ResolveInfo ri : availableActivities) {
                // Drops entries that belong to this app, so the list never offers to launch
                // itself.
                if (!mContext.getPackageName().equals(ri.activityInfo.packageName)) {
                    apps.add(new AppDetail(packageManager, ri));
                }
            }
        }

        Collections.sort(apps, new Comparator<AppDetail>() {
            @Override
            public int compare(AppDetail lhs, AppDetail rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        return apps;
    }

    /**
     * Resolves a drawable by its resource name; getIdentifier returns 0 when no drawable has that
     * name.
     */
    public static int getImage(Context mContext, String imageName) {
        return mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
    }

    /**
     * Sizes the buffer from available() and makes a single read, then decodes the bytes with the
     * platform default charset; returns null on IOException.
     */
    public static String inputStreamToString(InputStream source) {
        try {
            int n = source.available();
            byte[] buffer = new byte[n];
            source.read(buffer, 0, n);
            String str = new String(buffer);
            return str;
        } catch (IOException e) {
            return null;
        }
    }

    public static String get_launcherVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public int getAuthenticateKey() {
        // nextInt(9000) gives 0 to 8999; adding 1000 gives a four-digit number from 1000 to 9999.
        return new SecureRandom().nextInt(10000 - 1000) + 1000;
    }

    /**
     * Formats the given date as day, month name and solar year separated by two spaces, such as "1
     * <name of month 1>  1402" for 21 March 2023.
     */
    public static String getJalaliDate(Date date) {
        // SolarCalendar is a non-static inner class, so a throwaway outer Utils instance is needed
        // to create it.
        Utils t = new Utils();
        SolarCalendar sc = t.new SolarCalendar(date);
        sc.calcSolarCalendar(date);

        String pDate = String.valueOf(sc.date) + "  " + sc.strMonth + "  " + String.valueOf(sc.year);
        return pDate;
    }

    /**
     * Builds the same fields as getJalaliDate for the current moment, but joins day, month name
     * and year with no separators.
     */
    public static String getCurrentShamsidate() {
        Locale locale = new Locale("en_US");
        Utils t = new Utils();
        SolarCalendar sc = t.new SolarCalendar();
        String pDate = String.valueOf(sc.date) + sc.strMonth + String.valueOf(sc.year);
        return pDate;
    }

    /**
     * Converts a java.util.Date into a solar day (date), month (1 to 12) and year, plus Persian
     * names for the month and week day, using fixed day-of-year offsets.
     */
    private class SolarCalendar {

        int date;//day
        int month;
        int year;
        public String strWeekDay = "";
        public String strMonth = "";

        public SolarCalendar() {
            Date m = new Date();
            calcSolarCalendar(m);

        }

        public SolarCalendar(Date date) {
            calcSolarCalendar(date);
        }

        private void calcSolarCalendar(Date date) {
            // The deprecated Date getters return local time zone fields: the year minus 1900, a
            // month from 0, and a week day from 0 (Sunday).
            int gy = date.getYear() + 1900;
            int gm = date.getMonth() + 1;
            int gd = date.getDate();
            int weekday = date.getDay();

            // Cumulative day counts before each Gregorian month (common and leap years)
            int[] buf1 = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            int[] buf2 = new int[]{0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};

            int ld;

            // A Gregorian year divisible by 4 counts as leap and uses the buf2 table; others use
            // buf1, where buf1[gm - 1] + gd is the day of the year.
            if ((gy % 4 != 0)) {
                this.date = buf1[gm - 1] + gd;

                // In a common year, day 80 (21 March) is day 1 of solar month 1. For 2023-03-21,
                // 59 + 21 = 80, minus 79 gives 1, so month 1, day 1, year 2023 - 621 = 1402.
                if (this.date > 79) {
                    this.date = this.date - 79;
                    // The first 186 solar days are six months of 31 days each.
                    if (this.date <= 186) {
                        // A remainder of 0 means the last day of a month. Day 31 gives month 31 /
                        // 31 = 1 and day 31, not month 2 and day 0.
                        if (this.date % 31 != 0) {
                            month = this.date / 31 + 1;
                            this.date = this.date % 31;
                        } else {
                            month = this.date / 31;
                            this.date = 31;
                        }
                        year = gy - 621;
                    } else {
                        // Days after 186 fall in 30-day months starting at month 7. For
                        // 2023-10-01, 273 + 1 - 79 = 195, minus 186 gives 9, so month 7, day 9.
                        this.date = this.date - 186;
                        if (this.date % 30 != 0) {
                            month = this.date / 30 + 7;
                            this.date = this.date % 30;
                        } else {
                            month = this.date / 30 + 6;
                            this.date = 30;
                        }
                        year = gy - 621;
                    }
                } else {
                    // Dates before the solar new year belong to months 10 to 12 of the previous
                    // solar year. The offset ld is 11 after 1996 when gy % 4 == 1, otherwise 10.
                    // For 2023-01-01, 1 + 10 = 11, giving month 10, day 11, year 1401.
                    ld = (gy > 1996 && gy % 4 == 1) ? 11 : 10;
                    this.date = this.date + ld;

                    if (this.date % 30 != 0) {
                        month = this.date / 30 + 10;
                        this.date = this.date % 30;
                    } else {
                        month = this.date / 30 + 9;
                        this.date = 30;
                    }
                    year = gy - 622;
                }

            } else {
                this.date = buf2[gm - 1] + gd;

                // In a leap year the new year starts after day 80 before 1996 and after day 79
                // from then on. For 2024-03-20, 60 + 20 = 80, minus 79 gives 1, so month 1, day 1,
                // year 1403.
                ld = (gy < 1996) ? 80 : 79;

                if (this.date > ld) {
                    this.date = this.date - ld;

                    if (this.date <= 186) {
                        if (this.date % 31 != 0) {
                            month = this.date / 31 + 1;
                            this.date = this.date % 31;
                        } else {
                            month = this.date / 31;
                            this.date = 31;
                        }
                        year = gy - 621;
                    } else {
                        this.date = this.date - 186;
                        if (this.date % 30 != 0) {
                            month = this.date / 30 + 7;
                            this.date = this.date % 30;
                        } else {
                            month = this.date / 30 + 6;
                            this.date = 30;
                        }
                        year = gy - 621;
                    }
                } else {
                    // Leap years always add a fixed 10 here, unlike the year-dependent ld used for
                    // common years.
                    this.date = this.date + 10;

                    if (this.date % 30 != 0) {
                        month = this.date / 30 + 10;
                        this.date = this.date % 30;
                    } else {
                        month = this.date / 30 + 9;
                        this.date = 30;
                    }
                    year = gy - 622;
                }

            }


            // getDay() numbers days from 0 for Sunday to 6 for Saturday; any other value would
            // leave strWeekDay as "".
            switch (weekday) {
                case 0:
                    strWeekDay = "يکشنبه";
                    break;

                case 1:
                    strWeekDay = "دوشنبه";
                    break;

                case 2:
                    strWeekDay = "سه شنبه";
                    break;

                case 3:
                    strWeekDay = "چهارشنبه";
                    break;

                case 4:
                    strWeekDay = "پنج شنبه";
                    break;

                case 5:
                    strWeekDay = "جمعه";
                    break;

                case 6:
                    strWeekDay = "شنبه";
                    break;
            }

            // Maps the computed month 1 to 12 to its name; a value outside that range would leave
            // strMonth as "".
            switch (month) {

                case 1:
                    strMonth = "فروردين";
                    break;

                case 2:
                    strMonth = "ارديبهشت";
                    break;

                case 3:
                    strMonth = "خرداد";
                    break;

                case 4:
                    strMonth = "تير";
                    break;

                case 5:
                    strMonth = "مرداد";
                    break;

                case 6:
                    strMonth = "شهريور";
                    break;

                case 7:
                    strMonth = "مهر";
                    break;

                case 8:
                    strMonth = "آبان";
                    break;

                case 9:
                    strMonth = "آذر";
                    break;

                case 10:
                    strMonth = "دي";
                    break;

                case 11:
                    strMonth = "بهمن";
                    break;

                case 12:
                    strMonth = "اسفند";
                    break;
            }
        }
    }

    /**
     * Opens a blocking HTTP connection, so it must run off the main thread. It returns null on any
     * exception and on data BitmapFactory cannot decode, and disconnects after the stream is
     * closed.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {

            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                Bitmap myBitmap = BitmapFactory.decodeStream(input);

                return myBitmap;
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            Log.d("vk21", e.toString());
            return null;
        }
    }

    /**
     * Returns the first non-loopback address of the requested family, going through interfaces and
     * addresses in enumeration order. A string with no ':' counts as IPv4. Returns "" when nothing
     * matches or an exception occurs.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // An IPv6 address such as "fe80::1%wlan0" comes back as "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // exceptions are ignored
        return "";
    }


    /**
     * Set through setOnBaseRequestListener and called by getCenterTask once every center URL is
     * stored.
     */
    private OnBaseRequestListener onBaseRequestListener;


    /**
     * Shows the package name in a short toast before launching. Any exception from starting the
     * launch intent is shown in a long toast instead of being thrown.
     */
    public static void openApplication(Context context, String applicationPackageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(applicationPackageName);
            Toast.makeText(context, applicationPackageName, Toast.LENGTH_SHORT).show();
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, applicationPackageName + " : " + e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Unlike loadApplications, keeps this app's own entries and does not sort; each AppDetail is
     * filled through its setters with label, package and icon.
     */
    public static List<AppDetail> loadApps(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<AppDetail> appDetailList = new ArrayList<>();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = context.getPackageManager().queryIntentActivities(i, 0);
        for (ResolveInfo ri : availableActivities) {
            AppDetail app = new AppDetail();
            app.setmName(ri.loadLabel(pm).toString());
            app.setmPackageName(ri.activityInfo.packageName);
            app.setmIcon(ri.activityInfo.loadIcon(pm));
            appDetailList.add(app);
        }
        return appDetailList;
    }

    /**
     * Looks up the interface by exact name and formats its hardware address as colon-separated
     * upper-case hex pairs. A SocketException gives "<ERROR>" and no matching interface gives
     * "<EMPTY>".
     */
    public static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (TextUtils.equals(intf.getName(), interfaceName)) {
                    byte[] mac = intf.getHardwareAddress();
                    StringBuilder buf = new StringBuilder();
                    // An interface without a hardware address gives "".
                    if (mac != null)
                        for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                    // Drops the trailing colon left by the "%02X:" format, so six bytes give
                    // "AA:BB:CC:DD:EE:FF".
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    return buf.toString();
                }
            }
        } catch (SocketException ex) {
            Log.e("TAG", "Get Mac Address Error", ex);
            return "<ERROR>";
        }

        return "<EMPTY>";
    }


    /**
     * Opens the activity that matches the notification's detail type, passing the notification as
     * the "notify" extra. The match is exact and case-sensitive, and any other type does nothing.
     */
    public static void notifySelector(Notification notify, Context context) {
        // Notification Type : Image
        if (TextUtils.equals(notify.getDetailType(), "Image")) {
            Intent intent = new Intent(context, NotifyImageActivity.class);
            intent.putExtra("notify", notify);
            context.startActivity(intent);
        }
        // Notification Type : Video
        else if (TextUtils.equals(notify.getDetailType(), "Video")) {
            Intent intent = new Intent(context, NotifyVideoActivity.class);
            intent.putExtra("notify", notify);
            context.startActivity(intent);
        }
        // Notification Type : Url
        else if (TextUtils.equals(notify.getDetailType(), "Url")) {
            Intent intent = new Intent(context, NotifyUrlActivity.class);
            intent.putExtra("notify", notify);
            context.startActivity(intent);
        }
        // Notification Type : Text
        else if (TextUtils.equals(notify.getDetailType(), "Text")) {
            Intent intent = new Intent(context, NotifyTextActivity.class);
            intent.putExtra("notify", notify);
            context.startActivity(intent);
        }


    }

    /**
     * Reads the stored ID list, appends the key and writes it back as JSON. Duplicates are kept,
     * and commit() writes synchronously.
     */
    public static void setNotifyPreference(String key, Context context) {

        Gson gson = new Gson();

        SharedPreferences mSharedPreferences = context.getSharedPreferences("notifyIdBox", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        List<String> keys = new ArrayList<>();
        List<String> storedKeys = Utils.getNotifyPreference(context);
        if (storedKeys != null) {
            keys.addAll(storedKeys);
        }
        keys.add(key);

        String json = gson.toJson(keys);
        editor.putString("notifyIdKeys", json);
        editor.commit();
    }

    /**
     * With no stored value the JSON string is "", which Gson parses to null, so callers must
     * handle a null list.
     */
    public static List<String> getNotifyPreference(Context context) {
        List<String> keys = new ArrayList<>();
        SharedPreferences mSharedPreferences = context.getSharedPreferences("notifyIdBox", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mSharedPreferences.getString("notifyIdKeys", "");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        keys = gson.fromJson(json, type);
        return keys;
    }

    /**
     * Linear search of the stored IDs; false when nothing has been stored.
     */
    public static Boolean isNotifyLastSeen(String key, Context context) {
        List<String> keys = Utils.getNotifyPreference(context);
        if (keys == null)
            return false;
        for (String str : keys) {
            if (str.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a serial only when the release string is exactly "9" or "10". Otherwise, or when the
     * call throws (getSerial needs phone-state permission), it returns null.
     */
    public static String getDeviceSerial() {
        String serial = null;
        try {
            if (TextUtils.equals(Build.VERSION.RELEASE, "9"))
                serial = Build.SERIAL;
            else if (TextUtils.equals(Build.VERSION.RELEASE, "10"))
                serial = Build.getSerial();
        } catch (Exception e) {
        }
        return serial;
    }

    /**
     * Uses a substring test on the release string, so it returns null when neither "9" nor "10"
     * appears in it.
     */
    public static String getSDKVersion() {
        if (Build.VERSION.RELEASE.contains("9"))
            return "Android9";
        else if (Build.VERSION.RELEASE.contains("10"))
            return "Android10";
        else
            return null;
    }

    public static String getBuildVersion() {
        return Build.DISPLAY;
    }

    /**
     * Starts an explicit component with a custom action string. Only ActivityNotFoundException is
     * caught and reported in a long toast; other failures propagate.
     */
    public static void launchComponent(Context mContext, String packageName, String className) {
        try {
            Intent mIntent = new Intent("com.intent.MAIN");
            mIntent.setComponent(new ComponentName(packageName, className));
            mContext.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, String.format("Component %s not found.", className), Toast.LENGTH_LONG).show();
        }
    }

    public String getSMSText_Sendkey() {
        return "'TSCO BOX' Key :";

    }

    public void setOnBaseRequestListener(OnBaseRequestListener listener) {
        this.onBaseRequestListener = listener;
    }

    /**
     * Builds a new task on every call, since an AsyncTask instance can run only once;
     * getCenterTask also calls this again to retry.
     */
    public void JsonCenterRequest() {
        // the box's config file may name another centers document
        String src = Config.read("centersUrl", "https://centers.example/tscobox/centers/v121/v121.json");
        String[] data = {src};
        getCenterTask centerTask = new getCenterTask();
        centerTask.execute(data);
    }

    // Fetches the service center URLs and stores them in preferences; retries while the response is empty
    public class getCenterTask extends AsyncTask<String, Object, String> {
        /**
         * Uses the older com.squareup.okhttp client with a 50 s connect and 30 s read timeout,
         * returning the body text or null on any exception.
         */
        @Override
        protected String doInBackground(String... data) {
            try {
                com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
                client.setConnectTimeout(50, TimeUnit.SECONDS);
                client.setReadTimeout(30, TimeUnit.SECONDS);
                com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder().url(data[0]).build();
                com.squareup.okhttp.Response mResponse = client.newCall(request).execute();
                return mResponse.body().string();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // A null response comes from any failed request, and it starts a fresh request right
            // away with no delay or attempt limit.
            if (response == null)
                JsonCenterRequest();
            else {
                try {
                    // Only the first object of the JSON array is used.
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // All string fields except baseUrl are read before anything is stored. A
                    // missing key throws JSONException, so preferences stay unchanged and the
                    // listener is not called; SHOP_URL and LIVE_URL are already set if only
                    // baseUrl is missing.
                    String updateCenter = jsonObject.getString("updateCenter");
                    String notifyCenter = jsonObject.getString("notifyCenter");
                    String smsServiceCenter = jsonObject.getString("smsServiceCenter");
                    String profileCopyRightImgCenter = jsonObject.getString("profileCopyRightImgCenter");
                    String profileDcodeImgCenter = jsonObject.getString("profileDcodeImgCenter");
                    String serviceCenter = jsonObject.getString("serviceCenter");
                    String productCenter = jsonObject.getString("productCenter");
                    String logoCenter = jsonObject.getString("logoCenter");

                    String alertCenter = jsonObject.getString("alertCenter");
                    String analyzeCenter = jsonObject.getString("analyzeCenter");
                    String analyzeInterval = jsonObject.getString("analyzeInterval");
                    String networkMonitoringTarget = jsonObject.getString("networkMonitoringTarget");
                    SHOP_URL = jsonObject.getString("shopCenter");
                    LIVE_URL = jsonObject.getString("liveCenter");
                    final String baseUrl = jsonObject.getString("baseUrl");


                    // Each URL goes to its own preferences file under a fixed key; other code such
                    // as setFilimoLog reads these exact file and key names.
                    SharedPreferences updateCenterSharedPreferences = context.getSharedPreferences("updateCenterBox", Context.MODE_PRIVATE);
                    SharedPreferences.Editor updateCenterSharedPreferencesEditor = updateCenterSharedPreferences.edit();
                    updateCenterSharedPreferencesEditor.putString("updateCenterKey", updateCenter).commit();
                    SharedPreferences notifyCenterSharedPreferences = context.getSharedPreferences("notifyCenterBox", Context.MODE_PRIVATE);
                    SharedPreferences.Editor notifyCenterSharedPreferencesEditor = notifyCenterSharedPreferences.edit();
                    notifyCenterSharedPreferencesEditor.putString("notifyCenterKey", notifyCenter).commit();
                    SharedPreferences smsServiceSharedPreferences = context.getSharedPreferences("smsServiceBox", Context.MODE_PRIVATE);
                    SharedPreferences.Editor smsServiceSharedPreferencesEditor = smsServiceSharedPreferences.edit();
                    smsServiceSharedPreferencesEditor.putString("smsServiceKey", smsServiceCenter).commit();
                    SharedPreferences profileCopyRightSharedPreferences = context.getSharedPreferences("profileCopyRightBox", Context.MODE_PRIVATE);
                    SharedPreferences.Editor profileCopyRightSharedPreferencesEditor = profileCopyRightSharedPreferences.edit();
                    profileCopyRightSharedPreferencesEditor.putString("profileCopyRightKey", profileCopyRightImgCenter).commit();
                    SharedPreferences profileDcodeSharedPreferences = context.getSharedPreferences("profileDcodeBox", Context.MODE_PRIVATE);
                    SharedPreferences.Editor profileDcodeSharedPreferencesEditor = profileDcodeSharedPreferences.edit();
                    profileDcodeSharedPreferencesEditor.putString("profileDcodeKey", profileDcodeImgCenter).commit();
                    SharedPreferences serverCenterSharedPreferences = context.getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE);
                    SharedPreferences.Editor serverCenterSharedPreferencesEditor = serverCenterSharedPreferences.edit();
                    serverCenterSharedPreferencesEditor.putString("serverCenterKey", serviceCenter).commit();
                    SharedPreferences productCenterSharedPreferences = context.getSharedPreferences("productCenterBox", Context.MODE_PRIVATE);
                    SharedPreferences.Editor productCenterSharedPreferencesEditor = productCenterSharedPreferences.edit();
                    productCenterSharedPreferencesEditor.putString("productCenterKey", productCenter).commit();
                    SharedPreferences logoCenterSharedPreferences = context.getSharedPreferences("logoImgBox", Context.MODE_PRIVATE);
                    SharedPreferences.Editor logoCenterSharedPreferencesEditor = logoCenterSharedPreferences.edit();
                    logoCenterSharedPreferencesEditor.putString("logoImgKey", logoCenter).commit();

                    SharedPreferences alertCenterSharedPreferences = context.getSharedPreferences("alertCenterBox", Context.MODE_PRIVATE);
                    SharedPreferences.Editor alertCenterSharedPreferencesEditor = alertCenterSharedPreferences.edit();
                    alertCenterSharedPreferencesEditor.putString("alertCenterKey", alertCenter).commit();

                    SharedPreferences analyzeCenterSharedPreferences = context.getSharedPreferences("analyzeCenterBox", Context.MODE_PRIVATE);
                    SharedPreferences.Editor analyzeCenterSharedPreferencesEditor = analyzeCenterSharedPreferences.edit();
                    // Both commits go through one editor, so the interval and the center are
                    // stored in the same file under separate keys.
                    analyzeCenterSharedPreferencesEditor.putString("analyzeIntervalkey", analyzeInterval).commit();
                    analyzeCenterSharedPreferencesEditor.putString("analyzeCenterkey", analyzeCenter).commit();

                    SharedPreferences networkMonitoringTargetCenterSharedPreferences = context.getSharedPreferences("networkMonitoringTargetCenterBox", Context.MODE_PRIVATE);
                    SharedPreferences.Editor networkMonitoringTargetCenterSharedPreferencesEditor = networkMonitoringTargetCenterSharedPreferences.edit();
                    networkMonitoringTargetCenterSharedPreferencesEditor.putString("networkMonitoringTargetCenterkey", networkMonitoringTarget).commit();

                    SharedPreferences baseUrlSharedPreferences = context.getSharedPreferences("baseUrl", Context.MODE_PRIVATE);
                    SharedPreferences.Editor baseUrlSharedPreferencesEditor = baseUrlSharedPreferences.edit();
                    baseUrlSharedPreferencesEditor.putString("baseUrlKey", baseUrl).commit();

                    // Called on the main thread only after every commit above has returned.
                    if (onBaseRequestListener != null) {
                        onBaseRequestListener.sharedAreFilled();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the log URL from the "serverCenterKey" value stored by getCenterTask. If that request
     * has not completed, the stored value is "" and the URL is only the relative path.
     */
    public void setFilimoLog(int FilimoMovieID){
        try{
            String filimoApi;
            SharedPreferences mSharedPreferences = context.getSharedPreferences("serverCenterBox", Context.MODE_PRIVATE);
            filimoApi = mSharedPreferences.getString("serverCenterKey", "");
            if(filimoApi!=null)
                new FilimoLogTsak().execute(new String[]{filimoApi + "logger/setFilimoLog" , String.valueOf(FilimoMovieID)});
        }catch (Exception ex) {
            Log.d("FilimoLog", "Network error");
        }
    }

    /**
     * Posts the device serial, the stored phone number and the movie ID as a multipart form, then
     * returns the server's "result" boolean.
     */
    private class FilimoLogTsak extends AsyncTask<String, Object, Boolean> {
        @Override
        protected Boolean doInBackground(String... data) {
            try {
                String serial = Utils.getDeviceSerial();
                // Without a usable serial the log is skipped and no request is made.
                if(serial == null || serial.equals("UNKNOWN"))
                    return false;
                SharedPreferences mSharedPreferences = context.getSharedPreferences("UserPhone", Context.MODE_PRIVATE);
                String phone = mSharedPreferences.getString("phone", null);
                // A missing phone number is sent as an empty form field rather than left out.
                phone = phone == null ? "" : phone;

                OkHttpClient client = new OkHttpClient().newBuilder()
                        .writeTimeout(20, TimeUnit.SECONDS).build();
                // Add Params to Body
                MultipartBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("serial", serial)
                        .addFormDataPart("phone", phone)
                        .addFormDataPart("filimoMovieID", data[1])
                        .build();
                Request request = new Request.Builder()
                        .url(data[0])
                        .method("POST", body)
                        .build();
                // Execute Request
                Response response = client.newCall(request).execute();
                String responseStr = response.body().string();
                JSONObject jObject = new JSONObject(responseStr);

                // Any network, parse or missing-key failure along the way gives false, the same as
                // a refused log.
                return jObject.getBoolean("result");
            }catch (Exception ex){
                return false;
            }
        }
    }


}
