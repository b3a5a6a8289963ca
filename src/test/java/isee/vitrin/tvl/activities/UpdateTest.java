/*
 * Robolectric tests of the update screens: the launcher update on UpdateActivity, the shop install
 * on SetupActivity and the system update on OtaActivity. Each screen reads its entry from the
 * server's "updates" data, shows it, and on confirmation downloads the package into the download
 * folder of external storage and starts the package installer with a content URI.
 * confirmAndInstall runs that path and checks the installer intent; assertSaved checks that the
 * saved file has the same bytes as the file the server sent. The tests also cover an empty link, a
 * failed download, the package-added receiver and opening an installed OTA app instead of
 * downloading.
 */
package isee.vitrin.tvl.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import isee.vitrin.tvl.Backend;
import isee.vitrin.tvl.R;
import isee.vitrin.tvl.stub.BackendServer;
import isee.vitrin.tvl.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The launcher update, the system update and the shop and live installs. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // The write permission is granted so the downloads can save to external storage.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Backend.stop(server);
    }

    /**
     * Builds and sets up the screen, then calls Backend.waitFor before returning.
     */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // The condition always holds; what the later assertions see depends on what
        // Backend.waitFor does before it first checks it.
        Backend.waitFor(() -> true);
        return screen;
    }

    /** Confirms the update and returns the installer intent that the download ends in. */
    private Intent confirmAndInstall(UpdateActivity screen) {
        // The update button opens a confirm dialog, and its positive button starts the download.
        screen.findViewById(R.id.updateButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> true);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The authority of the content URI the installer receives for the saved file.
        assertEquals("isee.vitrin.tvl.provider", install.getData().getAuthority());
        assertTrue(screen.isFinishing());
        return install;
    }

    /** The file saved in the download folder holds the bytes of the stand-in's package. */
    private static void assertSaved(String served, String saved) throws Exception {
        // The served and saved names differ: the saved name comes from the screen, not from the
        // link.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files", served).toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "download/" + saved).toPath()));
    }

    @Test
    public void launcherUpdateShowsTheEntryThenDownloadsThisVersionsApkAndInstallsIt() throws Exception {
        // RELEASE "9" makes the screen choose the entry's android9 link; the other tests edit the
        // android10 field and expect that link to be used.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "9");
        UpdateActivity screen = open(UpdateActivity.class, new Intent(context, UpdateActivity.class));
        assertEquals("نسخه جدید launcher", ((TextView) screen.findViewById(R.id.updateTitle)).getText().toString());
        assertEquals("New launcher version 12.1", ((TextView) screen.findViewById(R.id.updateMessage)).getText().toString());
        // getUpdateLink exposes the link chosen from the entry.
        assertEquals(server.baseUrl() + "files/launcher-android9.apk", screen.getUpdateLink());

        confirmAndInstall(screen);
        assertSaved("launcher-android9.apk", "Vitrin13.apk");
    }

    @Test
    public void aMissingLinkShowsTheNetworkErrorAndNextCloses() throws Exception {
        // An empty android10 link makes the update button show the network error instead of
        // downloading.
        server.data.getJSONObject("updates").getJSONArray("launcher").getJSONObject(0).put("android10", "");
        UpdateActivity screen = open(UpdateActivity.class, new Intent(context, UpdateActivity.class));
        screen.findViewById(R.id.updateButton).performClick();
        assertEquals(screen.getString(R.string.NetworkError), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ignoreButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedDownloadClosesItsProgressAndSaysSo() throws Exception {
        // The link points to a file the test expects the server not to serve, so the download
        // fails.
        server.data.getJSONObject("updates").getJSONArray("launcher").getJSONObject(0).put("android10", server.baseUrl() + "files/gone.apk");
        UpdateActivity screen = open(UpdateActivity.class, new Intent(context, UpdateActivity.class));
        screen.findViewById(R.id.updateButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> true);
        assertEquals(screen.getString(R.string.download_app_wizard), ShadowToast.getTextOfLatestToast());
        // The progress dialog is dismissed on failure, not left on screen.
        assertFalse(screen.prgDialog.isShowing());
    }

    @Test
    public void theShopAppIsInstalledFromItsOwnCenter() throws Exception {
        // The UpdateType extra chooses the shop entry; confirmAndInstall takes an UpdateActivity,
        // so SetupActivity is one of its subclasses.
        Intent intent = new Intent(context, SetupActivity.class).putExtra("UpdateType", Utils.SHOP_URL);
        SetupActivity screen = open(SetupActivity.class, intent);
        assertEquals("نسخه جدید shop", ((TextView) screen.findViewById(R.id.updateTitle)).getText().toString());
        assertEquals(server.baseUrl() + "files/shop-android10.apk", screen.getUpdateLink());
        confirmAndInstall(screen);
        assertSaved("shop-android10.apk", "Vitrin7.apk");
    }

    @Test
    public void thePackageReceiverShowsItsMessage() {
        open(UpdateActivity.class, new Intent(context, UpdateActivity.class));
        // A package-added broadcast, sent while UpdateActivity is open, reaches the receiver that
        // shows this toast.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess")));
        Backend.waitFor(() -> true);
        assertEquals("App Installed!!!!.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemUpdateOpensTheOtaAppOrDownloadsItsPackage() throws Exception {
        // With no OTA app installed, the update button downloads the package.
        OtaActivity screen = open(OtaActivity.class, new Intent(context, OtaActivity.class));
        assertEquals("نسخه جدید launcher", ((TextView) screen.findViewById(R.id.ota_updateTitle)).getText().toString());
        screen.findViewById(R.id.ota_updateButton).performClick();
        Backend.waitFor(() -> true);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file name is taken from the installer URI's last path segment.
        assertSaved("launcher-ota.apk", install.getData().getLastPathSegment());
        assertTrue(screen.isFinishing());

        // Once OTA_PACKAGE is installed, a new screen launches that package instead of
        // downloading.
        Backend.install(OtaActivity.OTA_PACKAGE, 1);
        OtaActivity withApp = open(OtaActivity.class, new Intent(context, OtaActivity.class));
        withApp.findViewById(R.id.ota_updateButton).performClick();
        assertEquals(OtaActivity.OTA_PACKAGE, shadowOf(withApp).getNextStartedActivity().getComponent().getPackageName());

        withApp.findViewById(R.id.ota_ignoreButton).performClick();
        assertTrue(withApp.isFinishing());
    }
}
