package app.cloudbackup;

import android.content.Context;
import android.content.SharedPreferences;

import eu.bravemex.flightlog.MainActivity;

// Supplies the preferences that store the chosen cloud folder.
public final class CloudPrefsSupplier implements kotlin.jvm.functions.Function0<SharedPreferences> {
    /**
     * Activity whose preferences are returned; kept for the lifetime of this supplier.
     */
    public final MainActivity activity;

    public CloudPrefsSupplier(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Context.MODE_PRIVATE keeps the "cloud_folder_backup" file private to this app.
     */
    @Override
    public final SharedPreferences invoke() {
        return activity.getSharedPreferences("cloud_folder_backup", Context.MODE_PRIVATE);
    }
}
