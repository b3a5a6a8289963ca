/*
 * Shows the launcher's home from the activity_main layout, with a Calligraphy-wrapped base
 * context.
 */
package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import isee.vitrin.tvl.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher's home: its layout hosts MainFragment, the leanback browse screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every view that setContentView inflates goes
        // through the Calligraphy wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
