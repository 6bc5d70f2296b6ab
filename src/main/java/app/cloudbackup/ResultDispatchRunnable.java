package app.cloudbackup;

import android.graphics.Typeface;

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

    public ResultDispatchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {

        // Kinds 0 and 1 both pass a byte array to the MethodChannel.Result target; any other kind
        // needs a FontCallback target and a Typeface argument.
        switch (kind) {
            case 0:
                ((MethodChannel.Result) target).success(argument);
                break;
            case 1:
                ((MethodChannel.Result) target).success(argument);
                break;
            default:
                // Hands the typeface to the waiting callback.
                ((FontCallback) target).onFontRetrieved((Typeface) argument);
                break;
        }
    }
}
