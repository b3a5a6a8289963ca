/*
 * Receives broadcasts and ignores them, because onReceive has an empty body.
 */
package isee.vitrin.tvl.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
