package app.cloudbackup;

import android.graphics.Typeface;

import eu.bravemex.flightlog.MainActivity;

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

        // Kinds 0 and 1 both pass a byte array to the k1.j_2 target; any other kind needs an e.e_2
        // target and a Typeface argument.
        switch (kind) {
            case 0:
                k1.j_2 result = (k1.j_2) this.target;
                byte[] raw = (byte[]) this.argument;
                int noFlags = MainActivity.noFlags;
                result.d(raw);
                break;
            case 1:
                k1.j_2 result2 = (k1.j_2) this.target;
                byte[] bytes = (byte[]) this.argument;
                int noFlags2 = MainActivity.noFlags;
                result2.d(bytes);
                break;
            default:
                // Hands the typeface to the waiting callback.
                ((e.e_2) this.target).b((Typeface) this.argument);
                break;
        }
    }
}
