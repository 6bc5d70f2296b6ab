package app.cloudbackup;

import eu.bravemex.flightlog.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * Passes INVALID_URI to the callback; both kinds send the same code and message.
 */
public final class InvalidUriRunnable implements Runnable {

    public final int kind;
    public final MethodChannel.Result callback;
    public final IllegalArgumentException failure;

    /**
     * CloudFileReader passes kind 0.
     */
    public InvalidUriRunnable(MethodChannel.Result result, IllegalArgumentException error, int i) {
        this.kind = i;
        this.callback = result;
        this.failure = error;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:
                IllegalArgumentException error = failure;
                MethodChannel.Result result = callback;
                Throwable t = error;
                int noFlags = MainActivity.noFlags;
                // The exception message is passed as the third argument and may be null.
                result.error("INVALID_URI", "The saved SAF URI is invalid.", t.getMessage());
                break;
            default:
                IllegalArgumentException error2 = failure;
                MethodChannel.Result result2 = callback;
                Throwable t2 = error2;
                int noFlags2 = MainActivity.noFlags;
                result2.error("INVALID_URI", "The saved SAF URI is invalid.", t2.getMessage());
                break;
        }
    }
}
