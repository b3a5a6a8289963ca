package isee.vitrin.tvl;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class that the SDK 35 jar lacks, so
 * WallpaperManager cannot load under it; this one keeps the wallpaper the app sets.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    /**
     * Static, so it holds the last bitmap set, across tests too, until it is set again.
     */
    public static Bitmap wallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }
}
