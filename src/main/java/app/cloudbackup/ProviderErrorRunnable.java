package app.cloudbackup;

import eu.bravemex.flightlog.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * Passes PROVIDER_ACCESS_FAILED to the callback; the kind picks the operation named in the
 * message.
 */
public final class ProviderErrorRunnable implements Runnable {

    public final int kind;
    public final MethodChannel.Result callback;
    public final Exception failure;

    public ProviderErrorRunnable(MethodChannel.Result result, Exception exception, int i) {
        this.kind = i;
        this.callback = result;
        this.failure = exception;
    }

    @Override
    public final void run() {

        // 0 = manifest read, 1 = backup file read (used by CloudFileReader), any other value =
        // delete.
        switch (kind) {
            case 0:
                Exception exception = failure;
                MethodChannel.Result result = callback;
                Throwable t = exception;
                int noFlags = MainActivity.noFlags;
                // The third argument carries the exception message, which may be null.
                result.error("PROVIDER_ACCESS_FAILED", "The cloud backup manifest could not be read.", t.getMessage());
                break;
            case 1:
                Exception exception2 = failure;
                MethodChannel.Result result2 = callback;
                Throwable t2 = exception2;
                int noFlags2 = MainActivity.noFlags;
                result2.error("PROVIDER_ACCESS_FAILED", "The cloud backup could not be read.", t2.getMessage());
                break;
            default:
                Exception exception3 = failure;
                MethodChannel.Result result3 = callback;
                Throwable t3 = exception3;
                int noFlags3 = MainActivity.noFlags;
                result3.error("PROVIDER_ACCESS_FAILED", "The cloud backup could not be deleted.", t3.getMessage());
                break;
        }
    }
}
