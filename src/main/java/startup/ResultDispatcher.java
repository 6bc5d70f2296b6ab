/*
 * Forwards its stored code and payload to the InstallerCallback held in the Holder's callback
 * field. It fails with a ClassCastException if that field holds another type.
 */
package startup;

import common.Holder;

public final class ResultDispatcher implements Runnable {
    public final int code;
    public final Holder target;
    public final Object payload;

    public ResultDispatcher(Holder target, int code, Object payload) {
        this.target = target;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public final void run() {
        InstallerCallback installerCallback = (InstallerCallback) this.target.callback;
        installerCallback.deliver(code, payload);
    }
}
