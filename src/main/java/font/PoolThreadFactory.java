/*
 * Names every thread it makes "font-loader"; daemon status and priority are inherited from the
 * thread that calls newThread, as the plain Thread constructor does.
 */
package font;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the threads of FontLoader's pool.
 */
public final class PoolThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "font-loader");
    }
}
