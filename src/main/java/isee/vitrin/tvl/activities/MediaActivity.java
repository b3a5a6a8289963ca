package isee.vitrin.tvl.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import isee.vitrin.tvl.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The media browse screen: its layout hosts MediaFragment, under the MediaCustomTitleView title
 * bar that its theme names.
 */
public class MediaActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped before onCreate so Calligraphy fonts reach the views of the layout and its
        // fragment.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MediaFragment comes from this layout, and the title bar from the theme.
        setContentView(R.layout.activity_media);
    }
}
