/*
 * Acts as the Flutter activity that lets the Dart side pick a storage folder through the system
 * document picker and remembers it. configureChannels binds two method channels to
 * CloudCommandHandler instances that differ only by their second argument. A waiting channel call
 * is parked in pendingResult, and onActivityResult answers it once the picker returns with
 * REQUEST_CODE. That answer comes only after the folder permission is persisted and a probe
 * document is written and removed. The chosen tree URI is kept under "tree_uri" in lazily created
 * SharedPreferences, which getTreeUri reads back.
 */
package eu.bravemex.flightlog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.cloudbackup.CloudCommandHandler;

import documents.DocumentEntry;

import embedding.ActivityResultHost;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;

import java.io.IOException;
import java.io.OutputStream;

import app.cloudbackup.CloudPrefsSupplier;

public final class MainActivity extends ActivityResultHost {

    public static final int NO_FLAGS = 0;
    public final String CLOUD_FOLDER_CHANNEL = "com.example.flightlog/cloud_folder";
    public final String STATISTICS_CHANNEL = "com.example.flightlog/device_statistics";
    public final int REQUEST_CODE = 4201;
    /**
     * The preferences object is created on the first getValue call through CloudPrefsSupplier. It
     * is then shared by getTreeUri and onActivityResult, which both use the "tree_uri" key.
     */
    public final Lazy<SharedPreferences> preferencesHolder = LazyKt.lazy(new CloudPrefsSupplier(this));

    /**
     * Returns the stored SAF tree URI.
     * @return the tree URI string, or null if none was stored
     */
    public final String getTreeUri() {
        return preferencesHolder.getValue().getString("tree_uri", null);
    }

    /**
     * Checks that the folder can be written by creating, writing and deleting a probe document.
     */
    public final void verifyFolderWritable(Uri folderUri) throws IOException {
        DocumentEntry folder = DocumentEntry.fromTreeUri(this, folderUri);
        // The millisecond timestamp gives each probe call its own file name inside the folder.
        String probeName = ".flightlog_access_probe_" + System.currentTimeMillis();
        Context context = folder.context;
        Uri folderDocumentUri = folder.uri;
        DocumentEntry probe = null;
        Uri probeUri = null;
        try {
            // Any exception from the provider is swallowed here and leaves probeUri null. The
            // IOException below then reports it.
            probeUri = DocumentsContract.createDocument(context.getContentResolver(), folderDocumentUri, "application/octet-stream", probeName);
        } catch (Exception ignored) {
            // A failed creation is reported below
        }
        if (probeUri != null) {
            probe = new DocumentEntry(context, probeUri);
        }
        if (probe == null) {
            throw new IOException("The selected folder could not create a test document.");
        }
        try {
            // If no stream is returned, the IOException still passes through the finally block, so
            // the probe document is deleted first.
            OutputStream output = getContentResolver().openOutputStream(probe.uri, "w");
            if (output == null) {
                throw new IOException("Could not open the selected folder for writing.");
            }
            try {
                // The bytes themselves do not matter. The write succeeding is what proves the
                // provider accepts data.
                output.write(new byte[] {0x46, 0x4C});
            } catch (Throwable writeCloseFailure) {
                // closeFinally closes the stream and attaches any close failure to the original
                // exception, which is then rethrown unchanged.
                CloseableKt.closeFinally(output, writeCloseFailure);
                throw writeCloseFailure;
            }
            output.close();
        } finally {
            // This runs on success and on failure. When deletion fails, this IOException replaces
            // any exception thrown in the try block.
            if (!probe.delete()) {
                throw new IOException("The selected folder could not delete a test document.");
            }
        }
    }

    /**
     * Holds the channel call that is waiting for the picker. onActivityResult clears it before
     * answering, so each call is answered at most once.
     */
    public MethodChannel.Result pendingResult;

    /**
     * Registers the two method channels when the Flutter activity is created.
     */
    @Override
    protected void configureChannels() {
        // Both channels use the same handler class, told apart only by the integer passed with the
        // activity.
        setMethodCallHandler(CLOUD_FOLDER_CHANNEL, new CloudCommandHandler(this, 0));
        setMethodCallHandler(STATISTICS_CHANNEL, new CloudCommandHandler(this, 1));
    }

    /**
     * Handles the folder picker result: persists the permission, probes write access
     * and stores the tree URI before answering the pending channel call.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // super still sees every result. Other request codes, or a result with no waiting call,
        // are otherwise ignored.
        if (requestCode != REQUEST_CODE || pendingResult == null) {
            return;
        }
        MethodChannel.Result activeResult = pendingResult;
        pendingResult = null;
        // A cancelled picker, or one returning no URI, is answered with success(null) rather than
        // an error.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            activeResult.success(null);
            return;
        }
        Uri treeUri = data.getData();
        try {
            // Only the read and write grant bits are kept from the returned intent's flags. For
            // example, flags with both bits set give read|write, and the persisted permission
            // covers only those.
            int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(treeUri, flags);
            verifyFolderWritable(treeUri);
            // The URI is stored only after the probe succeeds, so a failed probe leaves any
            // earlier stored value in place.
            preferencesHolder.getValue().edit().putString("tree_uri", treeUri.toString()).apply();
            activeResult.success(treeUri.toString());
        } catch (IllegalArgumentException e) {
            activeResult.error("INVALID_URI", "The selected SAF URI could not be parsed or resolved: " + e.getMessage(), null);
        } catch (SecurityException e) {
            activeResult.error("PERMISSION_LOST", "The selected folder permission was not granted: " + e.getMessage(), null);
        } catch (IOException e) {
            activeResult.error("PROVIDER_ACCESS_FAILED", "The folder provider could not be written: " + e.getMessage(), null);
        }
    }
}
