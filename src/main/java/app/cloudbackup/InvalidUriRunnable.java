/*
 * Posts an INVALID_URI error to a Flutter result, with the exception message as the error details,
 * for use through runOnUiThread. Both branches send the same error, so kind does not change the
 * result.
 */
package app.cloudbackup;

import io.flutter.plugin.common.MethodChannel;

public final class InvalidUriRunnable implements Runnable {

    /**
     * CloudFileReader passes 0, and every value gives the same outcome.
     */
    public final int kind;
    public final MethodChannel.Result callback;
    public final IllegalArgumentException failure;

    public InvalidUriRunnable(MethodChannel.Result result, IllegalArgumentException error, int kind) {
        this.kind = kind;
        this.callback = result;
        this.failure = error;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:
                callback.error("INVALID_URI", "The saved SAF URI is invalid.", failure.getMessage());
                break;
            default:
                callback.error("INVALID_URI", "The saved SAF URI is invalid.", failure.getMessage());
                break;
        }
    }
}
