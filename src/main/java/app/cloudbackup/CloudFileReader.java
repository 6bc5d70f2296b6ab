/*
 * Reads one backup document's full contents on a worker thread and answers the Flutter result on
 * the UI thread through runOnUiThread. The document is the given URI when one is present;
 * otherwise it is the single regular file in the saved folder whose name matches. The bytes are
 * buffered in memory and sent through ResultDispatchRunnable. Exceptions go through the runnable
 * matching their type.
 */
package app.cloudbackup;

import android.net.Uri;

import documents.DocumentEntry;

import eu.bravemex.flightlog.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CloudFileReader implements Runnable {
    public final MainActivity activity;
    /**
     * May be null or blank, in which case fileName drives the lookup.
     */
    public final String uriString;
    public final String folderUri;
    public final String fileName;
    public final MethodChannel.Result callback;

    public CloudFileReader(String uriString, MainActivity activity, String folderUri, String fileName, MethodChannel.Result callback) {
        this.uriString = uriString;
        this.activity = activity;
        this.folderUri = folderUri;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public final void run() {
        byte[] bytes;
        try {

            DocumentEntry fileEntry;
            // A given URI is used directly, with no check that it lies inside folderUri.
            if (uriString != null && !StringsKt.isBlank(uriString)) {
                fileEntry = new DocumentEntry(activity, Uri.parse(uriString));
            } else {
                // Without a document URI, look the file up by name in the chosen folder.
                DocumentEntry[] entries = DocumentEntry.fromTreeUri(activity, Uri.parse(folderUri)).listFiles();
                ArrayList<DocumentEntry> matches = new ArrayList<>();
                for (DocumentEntry entry : entries) {
                    // The match is exact and case-sensitive, unlike the extension filter used when
                    // listing files.
                    if (entry.isFile() && Intrinsics.areEqual(entry.getName(), fileName)) {
                        matches.add(entry);
                    }
                }
                // Zero matches, or two files both named "a.flb", raise the IOException below.
                if (matches.size() == 1) {
                    fileEntry = CollectionsKt.single(matches);
                } else {
                    throw new IOException("The cloud backup file is missing or ambiguous.");
                }
            }
            InputStream inputStream = activity.getContentResolver().openInputStream(fileEntry.getUri());
            if (inputStream == null) {
                throw new IOException("Could not read the cloud backup file.");
            }
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Copies in default-size chunks until the end of the stream, so the whole file is
                // held in memory.
                ByteStreamsKt.copyTo(inputStream, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
                bytes = output.toByteArray();
            } catch (Throwable t) {
                // The stream is handed to closeFinally before the original throwable is rethrown; on
                // success it is closed below.
                CloseableKt.closeFinally(inputStream, t);
                throw t;
            }
            inputStream.close();
            if (bytes != null) {
                // Kind 1 answers success with the byte array.
                activity.runOnUiThread(new ResultDispatchRunnable(1, callback, bytes));
            } else {
                throw new IOException("Could not read the cloud backup file.");
            }
        } catch (IllegalArgumentException e) {
            // Kind 0 sends the INVALID_URI error.
            activity.runOnUiThread(new InvalidUriRunnable(callback, e, 0));
        } catch (SecurityException e) {
            activity.runOnUiThread(new PermissionLostRunnable(callback, e, 1));
        } catch (Exception e) {
            // Kind 1 selects the "could not be read" message, and the exception message becomes
            // the error details.
            activity.runOnUiThread(new ProviderErrorRunnable(callback, e, 1));
        }
    }
}
