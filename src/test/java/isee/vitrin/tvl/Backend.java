package isee.vitrin.tvl;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.bumptech.glide.Glide;

import isee.vitrin.tvl.data.services.RetrofitClient;
import isee.vitrin.tvl.data.services.RetrofitClientGames;
import isee.vitrin.tvl.stub.BackendServer;
import isee.vitrin.tvl.utils.Utils;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Test support: the backend stand-in, found by the app through its config file. */
public final class Backend {
    /**
     * The serial that knownBox gives the box.
     */
    public static final String SERIAL = "TSCO0001";

    private Backend() {
    }

    /**
     * Starts the stand-in, writes the config file, and lets the app's centers request fill its
     * boxes. AsyncTasks run in the calling thread, so that none outlives its test.
     */
    public static BackendServer start() throws Exception {
        BackendServer server = serve();
        Context context = RuntimeEnvironment.getApplication();
        AtomicBoolean filled = new AtomicBoolean();
        Utils utils = new Utils(context);
        // Set before the request, so an answer that arrives during it is not missed.
        utils.setOnBaseRequestListener(() -> filled.set(true));
        utils.JsonCenterRequest();
        // Fails the test after waitFor's ten seconds if the centers never answer.
        waitFor(filled::get);
        return server;
    }

    /** Starts the stand-in and writes the config file that points the app at it. */
    public static BackendServer serve() throws Exception {
        // Set before anything else here, so no task the app starts reaches a real background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // one external storage, as on the box: Robolectric's public folders sit elsewhere
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider keeps the roots it resolved in a static cache: the folder is new each test
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // the Retrofit clients keep the first base address they are given, and the port is new
        ReflectionHelpers.setStaticField(RetrofitClient.class, "instance", null);
        ReflectionHelpers.setStaticField(RetrofitClientGames.class, "instance", null);
        BackendServer server = new BackendServer();
        // Written into the external storage set above, so it must follow that line.
        server.writeConfig(Environment.getExternalStorageDirectory());
        return server;
    }

    /** Stops the stand-in and Glide's loaders, which would otherwise post into the next test. */
    public static void stop(BackendServer server) {
        Glide.tearDown();
        server.stop();
    }

    /** A box of Android 10 with a serial, as the reports need. */
    public static void knownBox() {
        // RELEASE is a static final field, so it is written by reflection.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "10");
        ShadowBuild.setSerial(SERIAL);
    }

    /**
     * Posts to the stand-in's like/ or dislike/ "get" or "set" as the player does (the status only
     * for "set") and returns the status it answers.
     */
    public static boolean likes(BackendServer server, String path, String phone, int movieId, String status) throws Exception {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder().add("phone", phone).add("movie_id", String.valueOf(movieId));
        if (status != null)
            form.add("status", status);
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.baseUrl() + "TSCO/" + path).post(form.build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            // A body without a boolean "status" throws; the try closes the response either way.
            return new org.json.JSONObject(response.body().string()).getBoolean("status");
        }
    }

    /** Installs an app with a launcher entry, as the package manager then lists it. */
    public static void install(String packageName, int versionCode) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        // The launcher activity is always the package name plus ".Main"; removing an app's
        // activity relies on that name.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Whether the timer was cancelled: a cancelled one takes no more tasks. */
    public static boolean cancelled(java.util.Timer timer) {
        try {
            // On a live timer this adds a no-op task that runs at once, so the probe leaves the
            // timer otherwise unchanged.
            timer.schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 0);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** Runs what the main thread has due, one task at a time; false if it never runs out. */
    public static boolean settles() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 100 tasks: a looper that keeps posting work, such as a repeating runnable,
        // reports false instead of spinning forever.
        for (int i = 0; i < 100 && !looper.isIdle(); i++)
            looper.runOneTask();
        return looper.isIdle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock limit. Each round moves the looper clock 10 ms and sleeps 10 ms of real
        // time, so threads off the main looper can answer. Ten seconds is about a thousand rounds,
        // and about ten seconds of looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Once the condition holds, this runs what is due now; with a condition that is already
        // true, it is all waitFor does.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
