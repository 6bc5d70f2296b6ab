// Stand-in for androidx.profileinstaller's startup initializer, which starts ProfileInstallTask.
package androidx.profileinstaller;

/**
 * Empty here; in androidx this class implements androidx.startup's Initializer.
 */
public final class ProfileInstallerInitializer {
}
