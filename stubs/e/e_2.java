// Stand-in for androidx.core's font request callback, handed in by the code that waits for a font.
package e;

import android.graphics.Typeface;

public interface e_2 {
    /** The requested typeface has been retrieved. */
    void b(Typeface typeface);
}
