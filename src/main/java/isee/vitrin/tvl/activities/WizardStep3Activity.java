/*
 * Third page of the setup wizard. Focus starts on the lightbar button, which opens the LED wizard
 * on top of this page. Next saves progress and moves on to step 4, and back returns to step 2. The
 * "step" int in the private "Wizards" preferences is the record of how far the wizard got.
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
import isee.vitrin.tvl.wizards.WizardLEDActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Third wizard page: the lightbar colour. Pressing next records step 3, so later launches resume
 * at step 4.
 */
public class WizardStep3Activity extends Activity {

    Button nextBtn;
    Button lightbarBtn;
    Button backBtn;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_step3);

        nextBtn = findViewById(R.id.step3_next);
        lightbarBtn = findViewById(R.id.step3_lightbar);
        backBtn = findViewById(R.id.step3_back);

        // Focus is placed on the lightbar button so that remote D-pad navigation starts there, not
        // on whatever the layout would focus first.
        lightbarBtn.setFocusable(true);
        lightbarBtn.requestFocus();

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so step 3 is stored before step 4 opens and this
                // page finishes.
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Wizards", MODE_PRIVATE).edit();
                editor.putInt("step", 3);
                editor.commit();
                startActivity(new Intent(WizardStep3Activity.this, WizardStep4Activity.class));
                finish();
            }
        });

        lightbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no finish here: the LED wizard stacks above this page, and leaving it
                // lands back here.
                startActivity(new Intent(WizardStep3Activity.this, WizardLEDActivity.class));
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts step 2 anew and finishes this page, so moving back and forth does
                // not pile pages on the stack.
                startActivity(new Intent(WizardStep3Activity.this, WizardStep2Activity.class));
                finish();
            }
        });
    }
}
