/*
 * Tests Utils in the Robolectric application: while a server from Backend.start() runs, each
 * preference box and key must hold a URL under that server's base; the MAC of an interface without
 * hardware is empty; dates near month and year borders map to Jalali strings; and the
 * seen-notification store matches ids whole.
 */
package isee.vitrin.tvl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import isee.vitrin.tvl.Backend;
import isee.vitrin.tvl.stub.BackendServer;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void centersRequestFromTheConfigFileFillsEveryBox() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave it running.
        BackendServer server = Backend.start();
        try {
            String base = server.baseUrl();
            assertEquals(base + "TSCO/", Utils.readPrefrences(context, "serverCenterBox", "serverCenterKey"));
            assertEquals(base + "notify-center/", Utils.readPrefrences(context, "notifyCenterBox", "notifyCenterKey"));
            assertEquals(base + "update/launcher.json", Utils.readPrefrences(context, "updateCenterBox", "updateCenterKey"));
            assertEquals(base + "sms/send", Utils.readPrefrences(context, "smsServiceBox", "smsServiceKey"));
            assertEquals(base + "product-center/", Utils.readPrefrences(context, "productCenterBox", "productCenterKey"));
            assertEquals(base + "analyze-center/", Utils.readPrefrences(context, "analyzeCenterBox", "analyzeCenterkey"));
            // This is the only value here that is not a URL: the analyze interval "60" shares the
            // analyze centre's box.
            assertEquals("60", Utils.readPrefrences(context, "analyzeCenterBox", "analyzeIntervalkey"));
            assertEquals(base + "channels/", Utils.readPrefrences(context, "baseUrl", "baseUrlKey"));
            assertEquals(base + "images/logo.png", Utils.readPrefrences(context, "logoImgBox", "logoImgKey"));
            assertEquals(base + "files/speedtest.bin", Utils.readPrefrences(context, "networkMonitoringTargetCenterBox", "networkMonitoringTargetCenterkey"));
            // SHOP_URL and LIVE_URL are static fields, yet they must also carry the running
            // server's base.
            assertEquals(base + "update/shop.json", Utils.SHOP_URL);
            assertEquals(base + "update/live.json", Utils.LIVE_URL);
        } finally {
            server.stop();
        }
    }

    @Test
    public void anInterfaceWithoutAHardwareAddressGivesAnEmptyMac() {
        // A loopback interface has no hardware address, and the result must be an empty string
        // rather than null.
        assertEquals("", Utils.getMacAddress("lo"));
    }

    @Test
    public void jalaliDateOnBothSidesOfTheNewYear() {
        // 2023 is a common year: the solar year 1402 starts on 21 March
        assertEquals("29  اسفند  1401", Utils.getJalaliDate(new Date(123, 2, 20)));
        // Date counts years from 1900 and months from 0, so (123, 2, 21) is 21 March 2023.
        assertEquals("1  فروردين  1402", Utils.getJalaliDate(new Date(123, 2, 21)));
        // 2024 is a leap year: 1403 starts on 20 March
        assertEquals("29  اسفند  1402", Utils.getJalaliDate(new Date(124, 2, 19)));
        assertEquals("1  فروردين  1403", Utils.getJalaliDate(new Date(124, 2, 20)));
        // the last of the 31-day months and the first of the 30-day ones
        assertEquals("31  شهريور  1402", Utils.getJalaliDate(new Date(123, 8, 22)));
        assertEquals("1  مهر  1402", Utils.getJalaliDate(new Date(123, 8, 23)));
    }

    @Test
    public void seenNotificationStore() {
        // Robolectric gives each test fresh preferences, so the store starts empty and nothing is
        // seen.
        assertNull(Utils.getNotifyPreference(context));
        assertFalse(Utils.isNotifyLastSeen("3", context));
        Utils.setNotifyPreference("3", context);
        Utils.setNotifyPreference("12", context);
        assertTrue(Utils.isNotifyLastSeen("3", context));
        assertTrue(Utils.isNotifyLastSeen("12", context));
        // A substring test would count "1" as seen because "12" contains it, so whole ids must be
        // compared.
        assertFalse("ids match whole", Utils.isNotifyLastSeen("1", context));
    }
}
