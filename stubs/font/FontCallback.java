// Stand-in for androidx.core's font request callback, handed in by the code that waits for a font.
package font;

import android.graphics.Typeface;

/**
 * This stub has no failure method, unlike androidx.core's FontRequestCallback.
 */
public interface FontCallback {
    /** The requested typeface has been retrieved. */
    void onFontRetrieved(Typeface typeface);
}
