// Stand-in for androidx.profileinstaller's default diagnostics: logs each install result.
package startup;

import android.util.Log;

public final class ProfileInstallConfig implements InstallerCallback {
    @Override
    public void deliver(int code, Object payload) {
        Log.d("ProfileInstaller", "Install result " + code + ": " + payload);
    }
}
