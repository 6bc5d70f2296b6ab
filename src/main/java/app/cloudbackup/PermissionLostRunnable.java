package app.cloudbackup;

import eu.bravemex.flightlog.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * Passes the PERMISSION_LOST code to the callback on the UI thread; the kind only selects a
 * branch.
 */
public final class PermissionLostRunnable implements Runnable {

    public final int kind;
    public final MethodChannel.Result callback;
    public final SecurityException failure;

    /**
     * The argument order (result, error, kind) differs from ResultDispatchRunnable (kind, target,
     * argument).
     */
    public PermissionLostRunnable(MethodChannel.Result result, SecurityException error, int i) {
        this.kind = i;
        this.callback = result;
        this.failure = error;
    }

    @Override
    public final void run() {

        // All three kinds pass the same code and message; CloudFileReader uses kind 1.
        switch (kind) {
            case 0:
                SecurityException error = failure;
                MethodChannel.Result result = callback;
                Throwable t = error;
                int noFlags = MainActivity.noFlags;
                // The exception message is passed as the third argument and may be null.
                result.error("PERMISSION_LOST", "Cloud folder access is unavailable.", t.getMessage());
                break;
            case 1:
                SecurityException error2 = failure;
                MethodChannel.Result result2 = callback;
                Throwable t2 = error2;
                int noFlags2 = MainActivity.noFlags;
                result2.error("PERMISSION_LOST", "Cloud folder access is unavailable.", t2.getMessage());
                break;
            default:
                SecurityException error3 = failure;
                MethodChannel.Result result3 = callback;
                Throwable t3 = error3;
                int noFlags3 = MainActivity.noFlags;
                result3.error("PERMISSION_LOST", "Cloud folder access is unavailable.", t3.getMessage());
                break;
        }
    }
}
