/*
 * Holds one app's display data (label, package name, provider and icon) for showing it in a list.
 * It is filled either by the two constructors that take a PackageManager, which load the label and
 * icon at once, or piece by piece through the setters. The icon can also be fetched from a URL by
 * a nested background task, and the setter waits for that task's result. The icon URL string is
 * stored on its own and nothing here loads an icon from it.
 */
package isee.vitrin.tvl.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.NetworkOnMainThreadException;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

public class AppDetail implements Serializable {

    /**
     * Only the one-argument constructor sets this. The URL download task reads its resources, so
     * after the other constructors that task fails inside its own catch and yields null.
     */
    private Context mContext;
    private String mName;
    private String mPName;
    private String mPackageName;
    private String mProvider;

    private Drawable mIcon;
    public static String STORE_BAZAR = "bazar";
    public static String STORE_GOOGLE_PLAY = "google_play";
    private Boolean isGame = false;


    public AppDetail(Context context) {
        mContext = context;
    }


    public AppDetail() {

    }

    /**
     * Loading the label may throw, and the package name then stands in, so getName has a value
     * after either PackageManager constructor.
     */
    public AppDetail(PackageManager pm, ApplicationInfo app_info) {
        this.mPackageName = app_info.packageName;
        this.mIcon = app_info.loadIcon(pm);
        try {
            this.mName = app_info.loadLabel(pm).toString();
        } catch (Exception e) {
            this.mName = mPackageName;
        }
    }

    /**
     * Works like the ApplicationInfo constructor, but the package name comes from the resolved
     * entry's ActivityInfo.
     */
    public AppDetail(PackageManager pm, ResolveInfo app_info) {
        this.mPackageName = app_info.activityInfo.packageName;
        this.mIcon = app_info.loadIcon(pm);
        try {
            this.mName = app_info.loadLabel(pm).toString();
        } catch (Exception e) {
            this.mName = mPackageName;
        }
    }

    public String getmPName() {
        return mPName;
    }

    public void setmPName(String mPName) {
        this.mPName = mPName;
    }

    public void setmIcon(Drawable mIcon) {
        this.mIcon = mIcon;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setmPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    /**
     * Never returns null: an unset name, for example after the no-argument constructor, reads as
     * the empty string.
     */
    public String getName() {
        if(mName != null) {
            return mName;
        } else {
            return "";
        }
    }

    public String getmProvider() {
        return mProvider;
    }

    public void setmProvider(String mProvider) {
        this.mProvider = mProvider;
    }

    /**
     * Opens the URL in params[0] and decodes the stream as a bitmap. Any exception is printed and
     * gives null, and BitmapFactory also returns null for data it cannot decode, so callers must
     * accept a missing image.
     */
    private class getDrawablefromUrlTask extends AsyncTask<String, Object, Drawable> {


        @Override
        protected Drawable doInBackground(String... params) {
            try (InputStream is = new URL(params[0]).openConnection().getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                return new BitmapDrawable(mContext.getResources(), bitmap);
            } catch (NetworkOnMainThreadException e) {
                System.out.println(e);
                return null;
            } catch (Exception e) {
                System.out.println(e);
                return null;
            }
        }

    }

    public void setIconFromUrl(String apkIconUrl) {
        try {
            // execute followed by get blocks the calling thread until the download ends. A failed
            // download stores null and replaces any earlier icon, while an exception from get
            // itself is printed and leaves mIcon unchanged.
            this.mIcon = new AppDetail.getDrawablefromUrlTask().execute(apkIconUrl).get();
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    public void setIconFromUrlGlide(String iconUrl) {
        try {
            // Runs the same task as setIconFromUrl, so it blocks the same way and has the same
            // null outcomes.
            this.mIcon = new AppDetail.getDrawablefromUrlTask().execute(iconUrl).get();

        } catch (Exception e) {
            System.out.println(e);
        }

    }

    /**
     * Package-private; only getIconURL reads it back.
     */
    String url;

    public void setIconUrl(String s) {
        System.out.println("sssssssssseeeeeeeeeeeeeeeeeeettt" + s);
        this.url = s;
    }

    public String getIconURL() {
        System.out.println("geeeeeeeeeeeeeeeeeeeeeeeeeeeeet" + url);

        return url;
    }
}
