/*
 * Runs one short session on a single host and prints each reply: the chosen folder, two copied
 * backups of different lengths, the listing they produce and the device metadata. It asserts
 * nothing; the output is meant to be read.
 */
package eu.bravemex.flightlog;

import static eu.bravemex.flightlog.FlightLogHost.CLOUD;
import static eu.bravemex.flightlog.FlightLogHost.STATISTICS;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, left out of the plain test run: mvn -q test -Dtest=FlightLogExample
 * It does the hosts' part (device, cloud storage app, folder picker, Dart side) and prints the app's replies.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightLogExample {

    @Test
    public void run() {
        FlightLogHost host = new FlightLogHost();
        // Set first, since without an android_id the metadata call ends in
        // DEVICE_METADATA_UNAVAILABLE.
        Settings.Secure.putString(host.activity.getContentResolver(), "android_id", "example-device");
        System.out.println("cloud folder: " + host.provider.root);
        // Each line prints through Reply.toString, as success with its result or error with its
        // code and message.
        System.out.println("chooseFolder -> " + host.chooseFolder());
        System.out.println("copyBackup -> " + host.call(CLOUD, "copyBackup", "bytes", "first flight".getBytes(), "name", "2026-12-01.flb"));
        System.out.println("copyBackup -> " + host.call(CLOUD, "copyBackup", "bytes", "second, longer flight".getBytes(), "name", "2026-12-15.flb"));
        System.out.println("listCloudFiles -> " + host.call(CLOUD, "listCloudFiles"));
        System.out.println("getDeviceStatisticsMetadata -> " + host.call(STATISTICS, "getDeviceStatisticsMetadata"));
    }
}
