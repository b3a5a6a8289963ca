/*
 * Runs the whole app once against the test backend and reports what it shows. It resolves the
 * launcher activity and builds each wizard screen in turn from the intent the previous screen's
 * button started, as Robolectric records started intents rather than launching them. It then
 * builds the home from the intent that leads to it and lets it run for eight seconds. Finally it
 * prints the title texts, every row's items and what the search opens, and draws the window into a
 * PNG.
 */
package isee.vitrin.tvl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import isee.vitrin.tvl.activities.MainActivity;
import isee.vitrin.tvl.data.model.ItemModel;
import isee.vitrin.tvl.models.AppDetail;
import isee.vitrin.tvl.models.Card;
import isee.vitrin.tvl.models.FilimoMovie;
import isee.vitrin.tvl.models.Movie;
import isee.vitrin.tvl.stub.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the backend stand-in, writes the config file that points the
 * app at it, opens the app's launcher entry (the setup wizard), walks it through to the home, then
 * prints what the home shows and what its search opens, and writes a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // Set before the backend and the first screen, so everything the app reads from Build sees
        // release 10 and the fixed serial.
        Backend.knownBox();
        // serve rather than start: the centers are not fetched here, the wizard's own request
        // fills them.
        BackendServer server = Backend.serve();
        System.out.println("Backend stand-in at " + server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The first launcher entry of this package is taken as the app's start screen.
        Intent intent = new Intent(launcher).setClassName(app, entries.get(0).activityInfo.name);

        // the wizard: its first screen, then "start" and each step's "next" until the home opens
        Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // Waits until the wizard has stored the server center address from the test backend,
        // before its texts are printed.
        Backend.waitFor(() -> !app.getSharedPreferences("serverCenterBox", 0).getString("serverCenterKey", "").isEmpty());
        System.out.println(screen.getClass().getSimpleName() + ": MAC " + text(screen, R.id.macText) + ", serial " + text(screen, R.id.serialText));
        int[] buttons = {R.id.start, R.id.step1_next, R.id.step2_next, R.id.step3_next, R.id.step4_next};
        for (int button : buttons) {
            screen.findViewById(button).performClick();
            intent = shadowOf(screen).getNextStartedActivity();
            System.out.println("  -> " + intent.getComponent().getShortClassName());
            // Stops at the first button whose screen is not the home but leads to it, leaving
            // intent pointing at the home; a screen is built only for other targets.
            if (screen.getClass() != MainActivity.class && activityClass(intent) == MainActivity.class)
                break;
            screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        }

        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        BrowseFragment browse = (BrowseFragment) home.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // The home gets eight seconds of wall time while its main looper keeps running; eight
        // stays under waitFor's ten-second limit, so the condition ends the wait rather than a
        // timeout.
        long end = System.currentTimeMillis() + 8000;
        Backend.waitFor(() -> System.currentTimeMillis() > end);

        System.out.println("\nHome title: " + text(home, R.id.CustomTitle_clock) + " | " + text(home, R.id.CustomTitle_date)
                + " | " + text(home, R.id.CustomTitle_profileName) + " | " + text(home, R.id.CustomTitle_alertMsg));
        ObjectAdapter rows = browse.getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            StringBuilder line = new StringBuilder("Row " + row.getHeaderItem().getName() + ":");
            for (int j = 0; j < row.getAdapter().size(); j++)
                line.append(j == 0 ? " " : ", ").append(describe(row.getAdapter().get(j)));
            System.out.println(line);
        }
        // Drains every activity the application started so far and prints each one, so the
        // search's intent below is the next one left.
        for (Intent opened; (opened = shadowOf(app).getNextStartedActivity()) != null; )
            System.out.println("The home opened on its own: " + opened.getComponent().getShortClassName());
        home.findViewById(R.id.CustomTitle_search).performClick();
        System.out.println("The title bar's search opens: " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());

        View decor = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // Written under target relative to the working directory; that folder must exist for the
        // stream to open.
        File png = new File(System.getProperty("user.dir"), "target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("\nScreenshot of the home: " + png.getAbsolutePath());
        Backend.stop(server);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Gives an empty string for an id the screen lacks, so printing never fails on a screen
     * without that view.
     */
    private static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Names a row item by its type; an app without a name shows its package, and any other item,
     * such as a marker string, prints through String.valueOf.
     */
    private static String describe(Object item) {
        if (item instanceof Movie)
            return ((Movie) item).getPersian_name();
        if (item instanceof FilimoMovie)
            return ((FilimoMovie) item).getPersianName();
        if (item instanceof ItemModel)
            return ((ItemModel) item).getName();
        if (item instanceof Card)
            return ((Card) item).getTitle();
        if (item instanceof AppDetail)
            return android.text.TextUtils.isEmpty(((AppDetail) item).getName()) ? ((AppDetail) item).getPackageName() : ((AppDetail) item).getName();
        return String.valueOf(item);
    }
}
