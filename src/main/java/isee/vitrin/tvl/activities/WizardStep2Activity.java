/*
 * Shows the network step of the setup wizard. The connect button requests that Wi-Fi be turned on
 * and opens the TV settings network screen, Next saves step 2 in the shared "Wizards" preferences
 * and moves to step 3, and Back reopens WizardStep1Activity. With step 2 saved, WizardStep0's
 * start button later skips straight to step 3.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import isee.vitrin.tvl.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WizardStep2Activity extends Activity {

    Button nextBtn;
    Button connectBtn;
    Button backBtn;
    /**
     * Taken from the application context so the service reference does not hold this activity.
     */
    private WifiManager wifiManager;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_step2);
        // get a WifiManager reference
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        nextBtn = findViewById(R.id.step2_next);
        connectBtn = findViewById(R.id.step2_connect);
        backBtn = findViewById(R.id.step2_back);

        // Initial D-pad focus goes to the connect button.
        connectBtn.setFocusable(true);
        connectBtn.requestFocus();

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context mContext = getApplicationContext();
                // Store preferences
                SharedPreferences preferences = mContext.getSharedPreferences("Wizards",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("step", 2);
                // Stored synchronously before finish, matching the step-2 branch of WizardStep0's
                // goForward.
                editor.commit();
                Intent i = new Intent(WizardStep2Activity.this, WizardStep3Activity.class);
                startActivity(i);
                finish();
            }
        });

        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean returned by setWifiEnabled is ignored; the settings screen opens
                // either way.
                wifiManager.setWifiEnabled(true);
                launchComponent("com.android.tv.settings", "com.android.tv.settings.connectivity.NetworkActivity");
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WizardStep2Activity.this, WizardStep1Activity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * The same explicit-component launch as in WizardStep1Activity, but with this activity as the
     * context; a missing activity shows a short toast naming the class.
     */
    void launchComponent(String pkg, String name) {
        try {
            Intent i = new Intent("com.intent.MAIN");
            i.setComponent(new ComponentName(pkg, name));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, String.format("Component %s not found.", name), Toast.LENGTH_SHORT).show();
        }
    }
}
