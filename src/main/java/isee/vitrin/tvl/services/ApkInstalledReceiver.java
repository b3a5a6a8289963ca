/*
 * Shows a short "installed" toast for every broadcast delivered to it, without checking the
 * intent's action or data.
 */
package isee.vitrin.tvl.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ApkInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "installed", Toast.LENGTH_SHORT).show();
    }
}
