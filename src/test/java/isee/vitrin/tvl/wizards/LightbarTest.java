/*
 * Clicks each of the first five guided actions on the LED wizard screen and checks that each click
 * writes its value both to the persist.led.status system property and to the LED colour
 * preference.
 */
package isee.vitrin.tvl.wizards;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;

import isee.vitrin.tvl.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LightbarTest {

    @Test
    public void eachColourSetsTheLedPropertyAndIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WizardLEDActivity screen = Robolectric.buildActivity(WizardLEDActivity.class).setup().get();
        GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(screen.getFragmentManager());
        // Expected values in action order: the first action must set "5" and the fifth "0".
        String[] values = {"5", "2", "1", "4", "0"};
        for (int i = 0; i < 5; i++) {
            GuidedAction action = step.getActions().get(i);
            step.onGuidedActionClicked(action);
            // SystemProperties is hidden from the public SDK, so its static get is called by
            // reflection with a null receiver.
            String property = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "persist.led.status");
            assertEquals(action.getTitle().toString(), values[i], property);
            assertEquals(action.getTitle().toString(), values[i], Utils.readPrefrences(context, Utils.PFREFRENCE_LED_COLOR, Utils.PFREFRENCE_LED_COLOR_KEY));
        }
    }
}
