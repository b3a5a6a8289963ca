/*
 * Shows the language step of the setup wizard with three buttons. The language button opens the TV
 * settings language screen, Next saves step 1 in the shared "Wizards" preferences and moves to
 * step 2, and Back returns to WizardStep0Activity. The saved step lets WizardStep0's start button
 * resume at step 2.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import isee.vitrin.tvl.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WizardStep1Activity extends Activity {

    Button nextBtn;
    Button languageBtn;
    Button backBtn;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, which would otherwise throw.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_wizard_step1);

        nextBtn = findViewById(R.id.step1_next);
        languageBtn = findViewById(R.id.step1_language);
        backBtn = findViewById(R.id.step1_back);


        // Starts D-pad focus on the language button.
        languageBtn.setFocusable(true);
        languageBtn.requestFocus();

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context mContext = getApplicationContext();
                // Store preferences
                SharedPreferences preferences = mContext.getSharedPreferences("Wizards",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("step", 1);
                // commit writes synchronously, so the step is stored before this activity
                // finishes.
                editor.commit();
                Intent i = new Intent(WizardStep1Activity.this, WizardStep2Activity.class);
                startActivity(i);
                finish();
            }
        });

        languageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchComponent(WizardStep1Activity.this, "com.android.tv.settings", "com.android.tv.settings.system.LanguageActivity");
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WizardStep1Activity.this, WizardStep0Activity.class);
                startActivity(i);
                finish();
            }
        });

    }


    /**
     * Starts an explicit component in pkg; the custom action is attached, but the component alone
     * selects the target. A missing activity shows a long toast naming the class instead of
     * crashing.
     */
    void launchComponent(Context context, String pkg, String name) {
        try {
            Intent i = new Intent("com.intent.MAIN");
            i.setComponent(new ComponentName(pkg, name));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, String.format("Component %s not found.", name), Toast.LENGTH_LONG).show();
        }
    }

}
