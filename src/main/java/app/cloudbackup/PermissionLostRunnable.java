/*
 * Posts a PERMISSION_LOST error to a Flutter result, with the SecurityException message as the
 * error details, for delivery on the UI thread. All three branches send the same code and message,
 * so kind does not change the result.
 */
package app.cloudbackup;

import io.flutter.plugin.common.MethodChannel;

public final class PermissionLostRunnable implements Runnable {

    /**
     * CloudFileReader passes 1.
     */
    public final int kind;
    public final MethodChannel.Result callback;
    public final SecurityException failure;

    public PermissionLostRunnable(MethodChannel.Result result, SecurityException error, int kind) {
        this.kind = kind;
        this.callback = result;
        this.failure = error;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:
                callback.error("PERMISSION_LOST", "Cloud folder access is unavailable.", failure.getMessage());
                break;
            case 1:
                callback.error("PERMISSION_LOST", "Cloud folder access is unavailable.", failure.getMessage());
                break;
            default:
                callback.error("PERMISSION_LOST", "Cloud folder access is unavailable.", failure.getMessage());
                break;
        }
    }
}
