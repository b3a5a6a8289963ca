/*
 * Runs a network download speed test in the background and saves the measured rate to shared
 * preferences. doInBackground reads the test target from preferences, attaches a listener, and
 * starts the download. The listener writes octet and bit rates on each progress report and again
 * on completion, so later reports overwrite earlier ones. Errors are only logged, which leaves
 * previously saved values in place. The task returns null and overrides no result callback, so
 * callers learn the speed only by reading the preferences afterward.
 */
package isee.vitrin.tvl.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

public class SpeedTestTask extends AsyncTask<Void, Void, String> {


    /**
     * Preference file name and key under which the test target is read.
     */
    public static String NETWORK_TARGET_CENTER = "networkMonitoringTargetCenterBox";
    public static String NETWORK_TARGET_KEY = "networkMonitoringTargetCenterkey";

    /**
     * Preference file name and keys where the listener stores the rates as decimal strings.
     */
    public static String NETWORK_SP_NAME = "network_sharedprefrence_name";
    public static String NETWORK_BIT_SP_KEY = "network_bit_sharedprefrence_key";
    public static String NETWORK_OCTED_SP_KEY = "network_octed_sharedprefrence_key";

    private Context context;
    /**
     * Zero selects the one-argument startDownload; any other value goes to the two-argument
     * overload.
     */
    private int interval;

    public SpeedTestTask(Context context,int interval) {
        this.context = context;
        this.interval=interval;
    }

    @Override
    protected String doInBackground(Void... voids) {
        SpeedTestSocket speedTestSocket = new SpeedTestSocket();
        speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
            @Override
            public void onCompletion(SpeedTestReport report) {
                // Both rates are saved as String.valueOf text, octet rate first, so readers must
                // parse them back into numbers.
                String netWorkUploadSpeedOctet = String.valueOf(report.getTransferRateOctet()); // octet per second
                String netWorkUploadSpeedBit =String.valueOf(report.getTransferRateBit()); // bit per second

                Utils.writePreferences(context, NETWORK_SP_NAME, NETWORK_OCTED_SP_KEY, netWorkUploadSpeedOctet);
                Utils.writePreferences(context, NETWORK_SP_NAME, NETWORK_BIT_SP_KEY, netWorkUploadSpeedBit);

                Log.e("rate in octet/s",""+report.getTransferRateOctet()); // octet per second
                Log.e("rate in bit/s",""+report.getTransferRateBit());  //bit per second
            }

            @Override
            public void onProgress(float percent, SpeedTestReport report) {
                // Progress writes hit the same keys as completion, so readers may see intermediate
                // rates before the test ends.
                String netWorkUploadSpeedOctet = String.valueOf(report.getTransferRateOctet()); // octet per second
                String netWorkUploadSpeedBit = String.valueOf(report.getTransferRateBit()); // bit per second

                Utils.writePreferences(context, NETWORK_SP_NAME, NETWORK_OCTED_SP_KEY, netWorkUploadSpeedOctet);
                Utils.writePreferences(context, NETWORK_SP_NAME, NETWORK_BIT_SP_KEY, netWorkUploadSpeedBit);

                Log.e("log1 onprogress",netWorkUploadSpeedBit);

            }

            @Override
            public void onError(SpeedTestError error, String errorMessage) {
                // Nothing is written here, so the last saved rates stay unchanged.
                Log.e("log2 error","");
            }
        });
        // The value must be stored under these constants before the task runs, because it is
        // passed to startDownload as is.
        String target=Utils.readPrefrences(context,NETWORK_TARGET_CENTER,NETWORK_TARGET_KEY);
        System.out.println("target ---------------"+target);
        System.out.println(interval);
        if (interval==0){
            speedTestSocket.startDownload(target);
        }else {
            speedTestSocket.startDownload(target,interval);
        }



        // The result is never used, since the measurements reach callers only through preferences.
        return null;
    }
}
