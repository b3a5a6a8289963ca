package isee.vitrin.tvl.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * The player screen: it hosts VideoConsumptionExampleWithExoPlayerFragment, which reads what to
 * play from this screen's intent.
 */
public class VideoExampleWithExoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new VideoConsumptionExampleWithExoPlayerFragment(),
                            VideoConsumptionExampleWithExoPlayerFragment.TAG)
                    .commit();
        }
    }
}
