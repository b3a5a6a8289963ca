/*
 * Final page of the setup wizard. Finish stores step 4 in the "Wizards" preferences and opens
 * MainActivity, and back reopens step 3. Both buttons finish this page, so it never stays on the
 * back stack.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import isee.vitrin.tvl.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Last wizard page: finishing records step 4 and opens the home.
 */
public class WizardStep4Activity extends Activity {

    Button finishBtn;
    Button backBtn;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_step4);

        finishBtn = findViewById(R.id.step4_next);
        backBtn = findViewById(R.id.step4_back);

        // The finish button takes focus so that one remote press completes the wizard.
        finishBtn.setFocusable(true);
        finishBtn.requestFocus();

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit is synchronous, so step 4 is saved before the home starts and this page
                // closes.
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Wizards", MODE_PRIVATE).edit();
                editor.putInt("step", 4);
                editor.commit();
                startActivity(new Intent(WizardStep4Activity.this, MainActivity.class));
                finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 3 is started fresh rather than resumed, because it finished itself when it
                // moved to this page.
                startActivity(new Intent(WizardStep4Activity.this, WizardStep3Activity.class));
                finish();
            }
        });
    }
}
