/*
 * Runs ProfileInstallTask once on the main thread and checks that it schedules work on the main
 * looper 5000 to 5999 ms later. Once that time has passed, exactly one ProfileInstaller log line
 * must report the no-profile-store result for the app's package. The line may be written from
 * another thread after the looper work runs, so the test polls the log for up to five seconds.
 */
package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProfileInstallTaskTest {

    @Test
    public void installRunsInTheBackgroundAfterFiveToSixSeconds() throws Exception {
        long start = SystemClock.uptimeMillis();
        new ProfileInstallTask(new ProfileInstallerInitializer(), RuntimeEnvironment.getApplication()).run();
        // The scheduled time is on the uptime clock, like start, so the difference is the delay
        // the task chose.
        long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - start;
        assertTrue(delay + " ms", delay >= 5000 && delay < 6000);

        // The main looper runs nothing until the clock advances, and 6000 ms covers the largest
        // allowed delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        for (long deadline = System.currentTimeMillis() + 5000;
                ShadowLog.getLogsForTag("ProfileInstaller").isEmpty() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        // One line only: the install ran once.
        assertEquals(1, logs.size());
        assertEquals("Install result " + ProfileInstallRunner.RESULT_NO_PROFILE_STORE + ": "
                + RuntimeEnvironment.getApplication().getPackageName(), logs.get(0).msg);
    }
}
