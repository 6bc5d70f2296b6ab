/*
 * Reads the "manifest.json" entry out of a backup archive opened from a content URI and returns
 * its bytes through a Flutter method-channel result. The document is streamed as a ZIP. Entries
 * are scanned in order until the first non-directory entry with exactly that name, whose contents
 * are copied into memory. Both streams are closed before the result is posted on the UI thread. A
 * SecurityException goes to the permission-lost runnable, and any other exception, including the
 * IOException for a missing stream or manifest, goes to the provider error runnable.
 */
package app.cloudbackup;

import android.net.Uri;

import eu.bravemex.flightlog.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ManifestReader implements Runnable {
    public final String documentUri;
    public final MainActivity activity;
    public final MethodChannel.Result callback;

    public ManifestReader(String documentUri, MainActivity activity, MethodChannel.Result callback) {
        this.documentUri = documentUri;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            Uri uri = Uri.parse(documentUri);
            InputStream input = activity.getContentResolver().openInputStream(uri);
            // The content resolver can return null instead of a stream.
            if (input == null) {
                throw new IOException("Could not read the cloud backup manifest.");
            }

            byte[] manifest;
            // On failure each stream is closed with the pending failure attached before it is rethrown.
            try {
                ZipInputStream zip = new ZipInputStream(input);
                try {
                    ZipEntry entry = zip.getNextEntry();
                    while(true) {
                        // A null entry means the archive ended without a manifest.
                        if (entry == null) {
                            manifest = null;
                            break;
                        }

                        // The name must match exactly, so a copy inside a folder such as
                        // "data/manifest.json" is ignored.
                        if (!entry.isDirectory() && Intrinsics.areEqual(entry.getName(), "manifest.json")) {
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            // ZipInputStream signals end of data at the end of the current entry,
                            // so only this entry's bytes are copied.
                            ByteStreamsKt.copyTo(zip, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
                            manifest = output.toByteArray();
                            break;
                        }

                        // Skips the rest of a non-matching entry before moving to the next one.
                        zip.closeEntry();
                        entry = zip.getNextEntry();
                    }
                } catch (Throwable throwable) {
                    CloseableKt.closeFinally(zip, throwable);
                    throw throwable;
                }
                zip.close();
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(input, throwable);
                throw throwable;
            }
            input.close();

            // A null manifest falls through to the IOException below, which the generic catch
            // reports as a provider error.
            if (manifest != null) {
                activity.runOnUiThread(new ResultDispatchRunnable(0, callback, manifest));
                return;
            }

            throw new IOException("Could not read the cloud backup manifest.");
        } catch (SecurityException cause) {
            activity.runOnUiThread(new PermissionLostRunnable(callback, cause, 0));
        } catch (Exception cause) {
            activity.runOnUiThread(new ProviderErrorRunnable(callback, cause, 0));
        }

    }
}
