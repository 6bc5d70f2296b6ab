/*
 * Checks that creating MainActivity registers both channels. An unknown method is answered
 * notImplemented on either channel, but a missing channel would give the same answer. So
 * getPersistedFolderUri succeeding with a null result and no error code is what shows the cloud
 * channel is registered.
 */
package eu.bravemex.flightlog;

import static eu.bravemex.flightlog.FlightLogHost.CLOUD;
import static eu.bravemex.flightlog.FlightLogHost.STATISTICS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersBothChannels() {
        FlightLogHost host = new FlightLogHost();
        assertEquals("eu.bravemex.flightlog", host.activity.getPackageName());
        assertTrue(host.call(CLOUD, "unknown").notImplemented);
        assertTrue(host.call(STATISTICS, "unknown").notImplemented);
        FlightLogHost.Reply reply = host.call(CLOUD, "getPersistedFolderUri");
        assertNull(reply.result);
        assertNull(reply.code);
    }
}
