// Stand-in for androidx.profileinstaller's diagnostics callback: receives the install result.
package startup;

/**
 * This stub has one method, where androidx's DiagnosticsCallback has two.
 */
public interface InstallerCallback {
    void deliver(int code, Object payload);
}
