/*
 * Checks that a ResultDispatchRunnable built with kind 2, when run directly on the test thread,
 * hands its Typeface to a FontCallback.
 */
package app.cloudbackup;

import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import font.FontCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultDispatchRunnableTest {

    @Test
    public void defaultKindHandsTheTypefaceToTheFontCallback() {
        AtomicReference<Typeface> received = new AtomicReference<>();
        // The cast gives the method reference its target type, FontCallback; assertSame then
        // demands the very same instance back, not an equal one.
        new ResultDispatchRunnable(2, (FontCallback) received::set, Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, received.get());
    }
}
