/*
 * Posts a PROVIDER_ACCESS_FAILED error to a Flutter result, with the exception message as the
 * error details, for delivery on the UI thread. Only the human-readable message depends on kind.
 */
package app.cloudbackup;

import io.flutter.plugin.common.MethodChannel;

public final class ProviderErrorRunnable implements Runnable {

    /**
     * 0 names the manifest read, 1 the backup read, and any other value the deletion.
     * CloudFileReader passes 1.
     */
    public final int kind;
    public final MethodChannel.Result callback;
    public final Exception failure;

    public ProviderErrorRunnable(MethodChannel.Result result, Exception exception, int kind) {
        this.kind = kind;
        this.callback = result;
        this.failure = exception;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:
                callback.error("PROVIDER_ACCESS_FAILED", "The cloud backup manifest could not be read.", failure.getMessage());
                break;
            case 1:
                callback.error("PROVIDER_ACCESS_FAILED", "The cloud backup could not be read.", failure.getMessage());
                break;
            default:
                callback.error("PROVIDER_ACCESS_FAILED", "The cloud backup could not be deleted.", failure.getMessage());
                break;
        }
    }
}
