// Stand-in for androidx.profileinstaller's installer. The device's profile store is not rebuilt:
// install reports that no profile was written, through ResultDispatcher on the given executor.
package startup;

import android.content.Context;

import common.Holder;

import java.util.concurrent.Executor;

public final class ProfileInstallRunner {
    /** The result this stand-in reports: no profile store to write to. */
    public static final int RESULT_NO_PROFILE_STORE = 1;
    /** Runs each result on the calling thread. */
    public static final Executor defaultExecutor = Runnable::run;

    /**
     * This stub ignores force and never writes a profile, unlike androidx's installer.
     */
    public static void install(Context context, ProfileInstallConfig config, Executor executor, boolean force) {
        Holder holder = new Holder();
        holder.callback = config;
        executor.execute(new ResultDispatcher(holder, RESULT_NO_PROFILE_STORE, context.getPackageName()));
    }
}
