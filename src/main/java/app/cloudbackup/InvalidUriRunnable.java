package app.cloudbackup;

import eu.bravemex.flightlog.MainActivity;

/**
 * Passes INVALID_URI to the callback; both kinds send the same code and message.
 */
public final class InvalidUriRunnable implements Runnable {

    public final int kind;
    public final k1.j_2 callback;
    public final IllegalArgumentException failure;

    /**
     * CloudFileReader passes kind 0.
     */
    public InvalidUriRunnable(k1.j_2 result, IllegalArgumentException error, int i) {
        this.kind = i;
        this.callback = result;
        this.failure = error;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:
                IllegalArgumentException error = failure;
                k1.j_2 result = callback;
                Throwable t = error;
                int noFlags = MainActivity.noFlags;
                // The exception message is passed as the third argument and may be null.
                result.a("INVALID_URI", "The saved SAF URI is invalid.", t.getMessage());
                break;
            default:
                IllegalArgumentException error2 = failure;
                k1.j_2 result2 = callback;
                Throwable t2 = error2;
                int noFlags2 = MainActivity.noFlags;
                result2.a("INVALID_URI", "The saved SAF URI is invalid.", t2.getMessage());
                break;
        }
    }
}
