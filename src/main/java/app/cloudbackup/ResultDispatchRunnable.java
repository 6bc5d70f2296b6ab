package app.cloudbackup;

import android.graphics.Typeface;

import eu.bravemex.flightlog.MainActivity;

import font.FontCallback;

import io.flutter.plugin.common.MethodChannel;

/**
 * Runs a callback on the thread that executes it; CloudFileReader posts kind 1 through
 * runOnUiThread.
 */
public final class ResultDispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public ResultDispatchRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {

        // Kinds 0 and 1 both pass a byte array to the MethodChannel.Result target; any other kind
        // needs a FontCallback target and a Typeface argument.
        switch (kind) {
            case 0:
                MethodChannel.Result result = (MethodChannel.Result) this.target;
                byte[] raw = (byte[]) this.argument;
                int noFlags = MainActivity.noFlags;
                result.success(raw);
                break;
            case 1:
                MethodChannel.Result result2 = (MethodChannel.Result) this.target;
                byte[] bytes = (byte[]) this.argument;
                int noFlags2 = MainActivity.noFlags;
                result2.success(bytes);
                break;
            default:
                // Hands the typeface to the waiting callback.
                ((FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                break;
        }
    }
}
