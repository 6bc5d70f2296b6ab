/*
 * Deletes one flight log backup (".flb" file) from a cloud folder that the user granted through
 * the Storage Access Framework, and reports the outcome through a Flutter method-channel result.
 * It first requires a persisted read and write grant on the folder URI. It then picks the target
 * either by its configured document URI or by a unique name and size match. It deletes the target
 * and re-lists the folder to confirm the file is gone. The exception type decides which result
 * runnable is posted on the UI thread.
 */
package app.cloudbackup;

import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import documents.DocumentEntry;
import eu.bravemex.flightlog.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public final class CloudBackupDeleter implements Runnable {
    public final String folderUri;
    public final MainActivity activity;
    /**
     * May be null or blank, in which case the target is found only by name and size.
     */
    public final String documentUri;
    public final String fileName;
    /**
     * Null means any length matches, so only the name is compared.
     */
    public final Long fileSize;
    public final MethodChannel.Result callback;

    public CloudBackupDeleter(
        String folderUri,
        MainActivity activity,
        String documentUri,
        String fileName,
        Long fileSize,
        MethodChannel.Result callback
    ) {
        this.folderUri = folderUri;
        this.activity = activity;
        this.documentUri = documentUri;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            Uri uri = Uri.parse(folderUri);
            boolean persisted = false;
            // Only a grant whose URI equals the parsed folder URI exactly and carries both read
            // and write access counts.
            for (UriPermission permission : activity.getContentResolver().getPersistedUriPermissions()) {
                if (Intrinsics.areEqual(permission.getUri(), uri)
                    && permission.isReadPermission()
                    && permission.isWritePermission()) {
                    persisted = true;
                    break;
                }
            }
            if (!persisted) {
                // Caught below and reported through the permission-lost runnable instead of the
                // generic provider error.
                throw new SecurityException("Persisted read/write permission is unavailable.");
            }

            ArrayList<DocumentEntry> files = flightLogEntries(
                DocumentEntry.fromTreeUri(activity, uri).listFiles()
            );
            Uri configuredChildUri = null;
            // A blank document URI is treated like a null one, so the lookup falls back to matching
            // by name and size.
            if (documentUri != null) {
                String childUriText = StringsKt.isBlank(documentUri) ? null : documentUri;
                configuredChildUri = childUriText != null
                    ? Uri.parse(childUriText)
                    : null;
            }
            // If the configured URI matches no listed entry, or more than one, this stays null and
            // the name and size lookup below decides the target.
            DocumentEntry configuredChild = configuredChildUri != null
                ? singleDocument(files, configuredChildUri)
                : null;
            // Built every time but only used when no configured child was found.
            ArrayList<DocumentEntry> candidates = new ArrayList<>();
            for (DocumentEntry entry : files) {
                // For example, with fileName "trip.flb" and fileSize 2048, only an entry named
                // "trip.flb" with length 2048 qualifies.
                boolean exactFile = Intrinsics.areEqual(entry.getName(), fileName)
                    && (
                        fileSize == null
                            || entry.length() == fileSize
                    );
                if (exactFile) {
                    candidates.add(entry);
                }
            }
            DocumentEntry target = configuredChild;
            if (target == null) {
                if (candidates.isEmpty()) {
                    throw new IOException(
                        "The selected cloud backup is not a child of the configured folder."
                    );
                }
                // Two files with the same name and matching size cannot be told apart, so nothing
                // is deleted.
                if (candidates.size() != 1) {
                    throw new IOException(
                        "The selected cloud backup is ambiguous in the configured folder."
                    );
                }
                target = CollectionsKt.single(candidates);
            }

            Uri targetUri = target.getUri();
            boolean deleted = false;
            try {
                // Failures here are swallowed so the content resolver delete below still gets a
                // chance.
                deleted = DocumentsContract.deleteDocument(
                    activity.getContentResolver(),
                    targetUri
                );
            } catch (Exception ignored) {
            }
            try {
                if (!deleted) {
                    // Runs only when the first call did not report success, and counts any row
                    // removed as deleted.
                    int deletedRows = activity.getContentResolver().delete(targetUri, null, null);
                    deleted = deletedRows > 0;
                }
            } catch (Exception ignored) {
            }
            if (!deleted) {
                throw new IOException("The cloud backup provider rejected deletion.");
            }

            // Re-list the folder a few times until the deleted backup no longer shows up.
            boolean deletionConfirmed = false;
            // Attempts 1 to 3, sleeping 150 ms before the second and third, so a listing that
            // still shows the file is checked for about 300 ms more before failing.
            for (int attempt = 1; attempt < 4; attempt++) {
                if (attempt > 1) {
                    Thread.sleep(150L);
                }
                ArrayList<DocumentEntry> remaining = flightLogEntries(
                    DocumentEntry.fromTreeUri(activity, uri).listFiles()
                );
                boolean lastFileExists = false;
                for (DocumentEntry entry : remaining) {
                    // Also matches a remaining entry with the same name and matching size, so if
                    // such a file is still in the folder, the deletion is not confirmed even when
                    // the target URI itself is gone.
                    boolean sameFile = Intrinsics.areEqual(entry.getUri(), targetUri)
                        || (
                            Intrinsics.areEqual(entry.getName(), fileName)
                                && (
                                    fileSize == null
                                        || entry.length() == fileSize
                                )
                        );
                    if (sameFile) {
                        lastFileExists = true;
                        break;
                    }
                }
                if (!lastFileExists) {
                    deletionConfirmed = true;
                    break;
                }
            }
            if (!deletionConfirmed) {
                throw new IOException("The cloud backup file remains after deletion.");
            }

            // Success carries no payload.
            activity.runOnUiThread(new ResultDispatchRunnable(0, callback, null));
        } catch (IllegalArgumentException cause) {
            Log.e("FlightLog", "Cloud backup deletion failed: invalid URI", cause);
            activity.runOnUiThread(new InvalidUriRunnable(callback, cause, 1));
        } catch (SecurityException cause) {
            Log.e("FlightLog", "Cloud backup deletion failed: permission unavailable", cause);
            activity.runOnUiThread(new PermissionLostRunnable(callback, cause, 2));
        } catch (Exception cause) {
            Log.e("FlightLog", "Cloud backup deletion failed", cause);
            activity.runOnUiThread(new ProviderErrorRunnable(callback, cause, 2));
        }
    }

    /**
     * Keeps only files whose name ends in ".flb" in any case, so "Trip.FLB" is kept while
     * subfolders and "notes.txt" are dropped; Locale.ROOT avoids locale-specific case mapping.
     */
    private static ArrayList<DocumentEntry> flightLogEntries(DocumentEntry[] entries) {
        ArrayList<DocumentEntry> result = new ArrayList<>();
        for (DocumentEntry entry : entries) {
            if (entry.isFile()) {
                String name = entry.getName();
                if (name != null && name.toLowerCase(Locale.ROOT).endsWith(".flb")) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    // Returns the only entry with the given URI, or null when there is none or more than one.
    private static DocumentEntry singleDocument(ArrayList<DocumentEntry> entries, Uri uri) {
        DocumentEntry found = null;
        boolean containsExpected = false;

        for (DocumentEntry element : entries) {
            if (Intrinsics.areEqual(element.getUri(), uri)) {
                if (!containsExpected) {
                    containsExpected = true;
                    found = element;
                    continue;
                }

                // A second URI match clears the first, so duplicates give null rather than an
                // arbitrary entry.
                found = null;
                break;
            }
        }

        return found;
    }
}
