package isee.vitrin.tvl.wizards;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

/**
 * The lightbar screen: shows WizardLedControllerFragment, whose actions set the lightbar colour.
 */
public class WizardLEDActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the fragment manager restores the step, and
        // adding it again would stack a second one.
        if (savedInstanceState == null)
            GuidedStepFragment.addAsRoot(this, new WizardLedControllerFragment(), android.R.id.content);
    }
}
