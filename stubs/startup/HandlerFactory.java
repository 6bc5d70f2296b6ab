// Stand-in for androidx.profileinstaller's handler helper: an asynchronous handler on the given looper.
package startup;

import android.os.Handler;
import android.os.Looper;

public final class HandlerFactory {
    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
