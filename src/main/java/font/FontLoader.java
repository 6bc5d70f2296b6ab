/*
 * Sets its lock from the constructor mode. Mode 1 makes a plain Object and builds a four-thread
 * pool from PoolThreadFactory. Any other mode uses a new mode 1 FontLoader as the lock.
 */
package font;

import java.util.concurrent.Executors;

import util.BitmapUtils;

public final class FontLoader extends BitmapUtils {

    public static volatile FontLoader instance;
    public final Object lock;

    public FontLoader(int mode) {
        switch (mode) {
            case 1:
                lock = new Object();
                Executors.newFixedThreadPool(4, new PoolThreadFactory());
                break;
            default:
                // Wraps a mode 1 instance
                lock = new FontLoader(1);
                break;
        }
    }
}
