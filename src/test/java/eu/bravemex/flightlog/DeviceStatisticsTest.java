/*
 * Checks the statistics channel's device metadata. The device id must be the SHA-256 hash of a
 * fixed salt prefix followed by the secure android_id, written as 64 hex digits. The other fields
 * come from the emulated device and the JVM defaults. With no android_id set the call fails with
 * DEVICE_METADATA_UNAVAILABLE.
 */
package eu.bravemex.flightlog;

import static eu.bravemex.flightlog.FlightLogHost.STATISTICS;
import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatisticsTest {
    private final FlightLogHost host = new FlightLogHost();

    @Test
    public void metadataCarriesTheSaltedDeviceId() throws Exception {
        // The second test sets no id and expects the metadata call to fail.
        Settings.Secure.putString(host.activity.getContentResolver(), "android_id", "9774d56d682e549c");
        Map<?, ?> metadata = (Map<?, ?>) host.call(STATISTICS, "getDeviceStatisticsMetadata").result;
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("eu.example.flightlog:device-id:v1:9774d56d682e549c".getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, ...) reads the digest as positive, and %064x pads it with leading zeros to
        // exactly 64 lowercase digits.
        assertEquals(String.format("%064x", new BigInteger(1, digest)), metadata.get("deviceId"));
        assertEquals("15", metadata.get("androidVersion"));
        assertEquals("robolectric", metadata.get("manufacturer"));
        assertEquals("robolectric", metadata.get("model"));
        // Language and time zone are compared with the JVM defaults, so the test holds in any
        // locale.
        assertEquals(Locale.getDefault().toLanguageTag(), metadata.get("language"));
        assertEquals(TimeZone.getDefault().getID(), metadata.get("timeZone"));
        assertEquals("Release", metadata.get("buildType"));
    }

    @Test
    public void metadataIsUnavailableWithoutAndroidId() {
        assertEquals("DEVICE_METADATA_UNAVAILABLE", host.call(STATISTICS, "getDeviceStatisticsMetadata").code);
    }
}
