package startup;

import common.Holder;

/**
 * Delivery happens on whichever thread runs this, not the thread that created it.
 */
public final class ResultDispatcher implements Runnable {
    public final int code;
    public final Holder target;
    public final Object payload;

    public ResultDispatcher(Holder holder, int i, Object obj) {
        this.target = holder;
        this.code = i;
        this.payload = obj;
    }

    @Override
    public final void run() {
        // The callback is read from the holder at run time. It must be an InstallerCallback, or
        // the cast throws.
        InstallerCallback installerCallback = (InstallerCallback) this.target.callback;
        installerCallback.deliver(code, payload);
    }
}
