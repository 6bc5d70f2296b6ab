/*
 * Runs one of three chained steps to install a profile, chosen by phase. Phase 0 posts phase 1 to
 * the main looper after a delay. Phase 1 hands phase 2 to a one-thread executor. Phase 2, or any
 * other phase value, calls ProfileInstallRunner.install. The initializer constructor always starts
 * at phase 0 and does not keep its initializer argument.
 */
package startup;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileInstallTask implements Runnable {
    public final int phase;
    public final Context context;

    public ProfileInstallTask(ProfileInstallerInitializer profileInstallerInitializer, Context context) {
        this.phase = 0;
        this.context = context;
    }

    public ProfileInstallTask(Context context, int phase) {
        this.phase = phase;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.phase) {
            case 0:
                // Schedule phase 1 on the main looper after a randomized delay
                Handler handler;
                // On API 28 and above, the handler is asynchronous. Older levels use a plain
                // main-looper Handler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = Handler.createAsync(Looper.getMainLooper());
                } else {
                    handler = new Handler(Looper.getMainLooper());
                }
                // Math.max(1000, 1) is 1000, so jitter falls in 0..999. That makes the posted
                // delay between 5000 and 5999 ms.
                int jitter = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new ProfileInstallTask(context, 1), jitter + 5000);
                return;
            case 1:
                // Move the work to a single background thread
                ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                executor.execute(new ProfileInstallTask(context, 2));
                return;
            default:
                ProfileInstallRunner.install(this.context, new ProfileInstallConfig(), ProfileInstallRunner.defaultExecutor, false);
                return;
        }
    }
}
