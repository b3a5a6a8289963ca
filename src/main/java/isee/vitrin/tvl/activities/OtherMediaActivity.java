/*
 * A menu of other media sources. One handler opens FilimoSearchActivity, another launches an
 * installed external app through its launch intent, and the Home key returns to MainActivity.
 * Fonts come from Calligraphy, as on the other screens.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.models.AppDetail;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OtherMediaActivity extends Activity {


    public static PackageManager manager;
    private static List<AppDetail> apps;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_media);
    }


    public void itemFilimoMediaSearch(View view) {
        startActivity(new Intent(this, FilimoSearchActivity.class));
    }

    /**
     * Shows the package name in a short toast and then starts the package's launch intent. Any
     * exception from the lookup or the launch is caught and shown as a long toast with its
     * message.
     */
    public void itemFilimoMediaIcon(View view) {



        try {
            Toast.makeText(getApplicationContext(), "com.sabaidea.filimo.tv", Toast.LENGTH_SHORT).show();
            Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.sabaidea.filimo.tv");
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "com.sabaidea.filimo.tv" + " : " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * On Home it starts MainActivity and finishes this screen, but it still passes the event to
     * super so the default key handling continues.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME: {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }


}
