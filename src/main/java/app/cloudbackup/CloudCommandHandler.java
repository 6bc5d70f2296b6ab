/*
 * Answers Flutter method-channel calls for the host activity: cloud folder backup commands or a
 * device statistics request, depending on the kind given at construction. Folder commands read the
 * saved tree URI from the activity and work through DocumentEntry and the content resolver. They
 * turn failures into fixed error codes such as NO_FOLDER, INVALID_URI, PERMISSION_LOST and
 * PROVIDER_ACCESS_FAILED. readCloudManifest, readCloudFile and deleteCloudFile pass the result
 * object to a runnable on a new thread, and the other folder commands finish on the calling
 * thread. chooseFolder stores its result on the activity instead of answering it.
 */
package app.cloudbackup;

import io.flutter.plugin.common.MethodCall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;

import documents.DocumentEntry;

import eu.bravemex.flightlog.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * One instance serves one channel. The activity supplies the saved folder URI, the preferences
 * holder, the pending-result slot and the picker request code.
 */
public final class CloudCommandHandler implements MethodChannel.MethodCallHandler {

    /**
     * 0 selects the cloud folder commands. Any other value selects the device statistics command.
     */
    public final int kind;
    /**
     * Shared with the rest of the app: getTreeUri, preferencesHolder, pendingResult and
     * REQUEST_CODE are all read or written through it.
     */
    public final MainActivity activity;

    public CloudCommandHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result channelResult) {

        switch (kind) {
            // Cloud folder backup commands.
            case 0:
                // Cases that match return on their own. Only a non-matching name falls out of this
                // switch to the notImplemented() call after it.
                String method = call.method;
                // The case values are String.hashCode() of the command names; the equals() check guards
                // against collisions, and any mismatch breaks out to channelResult.notImplemented().
                switch (method.hashCode()) {
                    case -2112224069:
                        if (!method.equals("forgetFolder")) {
                            break;
                        } else {
                            // With no saved folder there is nothing to release, but the preference
                            // below is still removed and the call still succeeds.
                            String folderUri = activity.getTreeUri();
                            if (folderUri != null) {
                                // A SecurityException from the release is ignored, so the saved
                                // folder is forgotten even when the grant cannot be released.
                                try {
                                    // Read plus write, the pair requested by chooseFolder.
                                    activity.getContentResolver().releasePersistableUriPermission(Uri.parse(folderUri), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                } catch (SecurityException ignored) {
                                }
                            }
                            // apply() writes asynchronously, so the success answer below does not
                            // wait for the preferences to reach disk.
                            activity.preferencesHolder.getValue().edit().remove("tree_uri").apply();
                            channelResult.success(null);
                        }
                        return;
                    case -1416764009:
                        if (!method.equals("copyBackup")) {
                            break;
                        } else {
                            byte[] bytes;
                            try {
                                // call.argument is an unchecked generic lookup. The explicit cast
                                // makes a value of another type throw here, which is reported as
                                // INVALID_ARGUMENT.
                                bytes = (byte[]) call.argument("bytes");
                            } catch (ClassCastException ignored) {
                                channelResult.error("INVALID_ARGUMENT", "Backup bytes must be a ByteArray.", null);
                                return;
                            }
                            if (bytes == null) {
                                channelResult.error("INVALID_ARGUMENT", "Backup bytes are missing.", null);
                                return;
                            }
                            // Read before the folder check, but validated after it, so a call with
                            // neither a folder nor a name reports NO_FOLDER.
                            String name = call.argument("name");
                            String folderUri = activity.getTreeUri();
                            if (folderUri == null) {
                                channelResult.error("NO_FOLDER", "Choose a cloud folder first.", null);
                                return;
                            }
                            // A name made only of whitespace is rejected the same way as a missing
                            // one.
                            if (name == null || StringsKt.isBlank(name)) {
                                channelResult.error("INVALID_BACKUP", "A backup file is required.", null);
                                return;
                            }
                            try {
                                DocumentEntry backup = null;
                                // Failures while parsing or opening the tree reach the outer
                                // handlers below: IllegalArgumentException becomes INVALID_URI and
                                // SecurityException becomes PERMISSION_LOST.
                                DocumentEntry folder = DocumentEntry.fromTreeUri(activity, Uri.parse(folderUri));
                                Context context = folder.context;
                                Uri folderDocumentUri = folder.uri;
                                Uri backupUri = null;
                                try {
                                    // A failed create is swallowed here; a null backupUri then
                                    // becomes the IOException just below.
                                    backupUri = DocumentsContract.createDocument(context.getContentResolver(), folderDocumentUri, "application/octet-stream", name);
                                } catch (Exception ignored) {
                                }
                                try {
                                    // backup stays null when creation failed, so the IOException
                                    // handler below has nothing to delete.
                                    backup = backupUri != null ? new DocumentEntry(context, backupUri) : null;
                                    if (backup == null) {
                                        throw new IOException("Could not create the backup in the selected folder.");
                                    }
                                    // The stream goes to the document just created, not to the
                                    // folder.
                                    OutputStream output = activity.getContentResolver().openOutputStream(backup.uri, "w");
                                    if (output == null) {
                                        throw new IOException("Could not write the backup to the selected folder.");
                                    }
                                    try {
                                        // The whole array is written in one call.
                                        output.write(bytes);
                                    } catch (Throwable t) {
                                        CloseableKt.closeFinally(output, t);
                                        // The stream is handed to closeFinally before the original
                                        // throwable is rethrown; on success it is closed right
                                        // after the write.
                                        throw t;
                                    }
                                    output.close();
                                    channelResult.success(null);
                                } catch (SecurityException e) {
                                    channelResult.error("PERMISSION_LOST", "Saved cloud-folder permission is unavailable: " + e.getMessage(), null);
                                } catch (IOException e) {
                                    // A backup that was created but not fully written is removed.
                                    if (backup != null) {
                                        backup.delete();
                                    }
                                    // The message carries the cause, for example "The cloud-folder
                                    // provider failed: Could not create the backup in the selected
                                    // folder."
                                    channelResult.error("PROVIDER_ACCESS_FAILED", "The cloud-folder provider failed: " + e.getMessage(), null);
                                }
                            } catch (IllegalArgumentException e) {
                                channelResult.error("INVALID_URI", "The saved SAF URI is invalid: " + e.getMessage(), null);
                            } catch (SecurityException e) {
                                channelResult.error("PERMISSION_LOST", "Saved cloud-folder permission is unavailable: " + e.getMessage(), null);
                            }
                        }
                        return;
                    case -1294053019:
                        if (!method.equals("chooseFolder")) {
                            break;
                        } else if (activity.pendingResult != null) {
                            channelResult.error("BUSY", "A folder selection is already active.", null);
                        } else {
                            // This call answers nothing itself. channelResult waits in
                            // activity.pendingResult for the picker's outcome.
                            activity.pendingResult = channelResult;
                            // The grant is for reading and writing, can be made persistable,
                            // and extends to URIs under the chosen tree.
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                            // The picker's outcome returns to the activity under REQUEST_CODE, and
                            // this method returns without answering.
                            activity.startActivityForResult(intent, activity.REQUEST_CODE);
                        }
                        return;
                    case -1109818399:
                        if (!method.equals("getPersistedFolderUri")) {
                            break;
                        } else {
                            // Answers the saved URI string, or null when none is stored.
                            channelResult.success(activity.getTreeUri());
                        }
                        return;
                    case -704151260:
                        if (!method.equals("testFolderAccess")) {
                            break;
                        } else {
                            String folderUri = activity.getTreeUri();
                            if (folderUri == null) {
                                channelResult.error("NO_FOLDER", "Choose a cloud folder first.", null);
                                return;
                            }
                            try {
                                // A normal return means the folder passed the check. The three
                                // exception types below map to the usual folder error codes.
                                activity.verifyFolderWritable(Uri.parse(folderUri));
                                channelResult.success(null);
                            } catch (IllegalArgumentException e) {
                                channelResult.error("INVALID_URI", "The saved cloud-folder URI is invalid: " + e.getMessage(), null);
                            } catch (SecurityException e) {
                                channelResult.error("PERMISSION_LOST", "Cloud-folder permission is unavailable: " + e.getMessage(), null);
                            } catch (IOException e) {
                                channelResult.error("PROVIDER_ACCESS_FAILED", "The cloud-folder provider failed: " + e.getMessage(), null);
                            }
                        }
                        return;
                    case 122488206:
                        if (!method.equals("readCloudManifest")) {
                            break;
                        } else {
                            // Only the document URI is needed, so the saved folder is not checked
                            // and NO_FOLDER cannot occur here.
                            String documentUri = call.argument("uri");
                            if (documentUri == null || StringsKt.isBlank(documentUri)) {
                                channelResult.error("INVALID_ARGUMENT", "A cloud document URI is required.", null);
                            } else {
                                // ManifestReader takes over channelResult. This method returns at
                                // once while the read runs on a new thread.
                                new Thread(new ManifestReader(documentUri, activity, channelResult)).start();
                            }
                        }
                        return;
                    case 355659750:
                        if (!method.equals("deleteCloudFile")) {
                            break;
                        } else {
                            String name = call.argument("name");
                            String documentUri = call.argument("uri");
                            // The size may come as any Number subtype. It is widened to a long, or
                            // left null when absent.
                            Number number = call.argument("size");
                            Long size = number == null ? null : Long.valueOf(number.longValue());
                            String folderUri = activity.getTreeUri();
                            // A blank saved URI counts as no folder here, like a null one.
                            if (folderUri != null && !StringsKt.isBlank(folderUri)) {
                                if (name == null || StringsKt.isBlank(name)) {
                                    channelResult.error("INVALID_ARGUMENT", "A cloud backup filename is required.", null);
                                } else {
                                    // documentUri and size may be null. They are passed unchanged
                                    // to the deleter, which answers channelResult from its own
                                    // thread.
                                    new Thread(new CloudBackupDeleter(folderUri, activity, documentUri, name, size, channelResult)).start();
                                }
                            } else {
                                channelResult.error("NO_FOLDER", "Choose a cloud folder first.", null);
                            }
                        }
                        return;
                    case 1818256512:
                        if (!method.equals("listCloudFiles")) {
                            break;
                        } else {
                            String folderUri = activity.getTreeUri();
                            if (folderUri != null && !StringsKt.isBlank(folderUri)) {
                                try {
                                    // The listing runs on the calling thread, unlike the read and
                                    // delete commands.
                                    DocumentEntry[] entries = DocumentEntry.fromTreeUri(activity, Uri.parse(folderUri)).listFiles();
                                    ArrayList<DocumentEntry> backups = new ArrayList<>();
                                    // Only regular files with the .flb extension are backups.
                                    for (DocumentEntry entry : entries) {
                                        if (entry.isFile()) {
                                            String entryName = entry.getName();
                                            // Locale.ROOT keeps lowercasing the same on every
                                            // device locale, so "Trip.FLB" matches while
                                            // "trip.flb.tmp" does not.
                                            if (entryName != null && entryName.toLowerCase(Locale.ROOT).endsWith(".flb")) {
                                                backups.add(entry);
                                            }
                                        }
                                    }
                                    ArrayList files = new ArrayList(backups.size());
                                    for (DocumentEntry backup : backups) {
                                        // Each backup becomes a map with its name, its URI as a
                                        // string, its last-modified value and its length.
                                        files.add(MapsKt.mapOf(new Pair("name", backup.getName()), new Pair("uri", backup.getUri().toString()), new Pair("lastModified", backup.lastModified()), new Pair("size", backup.length())));
                                    }
                                    channelResult.success(files);
                                } catch (IllegalArgumentException e) {
                                    channelResult.error("INVALID_URI", "The saved SAF URI is invalid: " + e.getMessage(), null);
                                } catch (SecurityException e) {
                                    channelResult.error("PERMISSION_LOST", "Saved cloud-folder permission is unavailable: " + e.getMessage(), null);
                                } catch (Exception e) {
                                    channelResult.error("PROVIDER_ACCESS_FAILED", "The cloud-folder provider failed: " + e.getMessage(), null);
                                }
                            } else {
                                channelResult.error("NO_FOLDER", "Choose a cloud folder first.", null);
                            }
                        }
                        return;
                    case 1959547995:
                        if (!method.equals("readCloudFile")) {
                            break;
                        } else {
                            // The name is required even when a document URI is given. The reader
                            // uses the URI when present and the name otherwise.
                            String name = call.argument("name");
                            String documentUri = call.argument("uri");
                            String folderUri = activity.getTreeUri();
                            if (folderUri != null && !StringsKt.isBlank(folderUri)) {
                                if (name == null || StringsKt.isBlank(name)) {
                                    channelResult.error("INVALID_ARGUMENT", "A cloud backup filename is required.", null);
                                } else {
                                    // CloudFileReader takes over channelResult and answers it from
                                    // its own thread.
                                    new Thread(new CloudFileReader(documentUri, activity, folderUri, name, channelResult)).start();
                                }
                            } else {
                                channelResult.error("NO_FOLDER", "Choose a cloud folder first.", null);
                            }
                        }
                        return;
                    default:
                        break;
                }
                // Reached by an unknown command or by a hash match whose equals() check failed.
                channelResult.notImplemented();
                return;
            // Device statistics commands.
            default:
                // Any other command goes to channelResult.notImplemented().
                if (call.method.equals("getDeviceStatisticsMetadata")) {
                    try {
                        // A null or blank value leads to the IllegalStateException below, which
                        // the catch turns into DEVICE_METADATA_UNAVAILABLE.
                        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (androidId == null || StringsKt.isBlank(androidId)) {
                            androidId = null;
                        }
                        if (androidId == null) {
                            throw new IllegalStateException("ANDROID_ID is unavailable.");
                        }
                        // Salted SHA-256 of ANDROID_ID, hex encoded.
                        byte[] saltedId = ("eu.example.flightlog:device-id:v1:" + androidId).getBytes(Charsets.UTF_8);
                        // SHA-256 always yields 32 bytes.
                        byte[] digest = MessageDigest.getInstance("SHA-256")
                                .digest(saltedId);

                        // Empty separator, prefix and postfix with limit -1 mean no truncation, so
                        // the 32 bytes give a 64-character hex string.
                        String hexString = ArraysKt.joinToString(digest, "", "", "", -1, "...", new ByteHexFormatter());
                        // A debuggable build reports Debug, any other Release.
                        boolean isDebuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                        // Each value is a String, as the codec needs for the Dart side. A null
                        // release string is replaced by "Unknown".
                        channelResult.success(MapsKt.mapOf(
                                new Pair("deviceId", hexString),
                                new Pair("androidVersion", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "Unknown"),
                                new Pair("manufacturer", Build.MANUFACTURER),
                                new Pair("model", Build.MODEL),
                                new Pair("language", Locale.getDefault().toLanguageTag()),
                                new Pair("timeZone", TimeZone.getDefault().getID()),
                                new Pair("buildType", isDebuggable ? "Debug" : "Release")));
                    } catch (Exception e) {
                        // The stack trace goes only to the log. The channel error carries no
                        // details.
                        Log.e("FlightLog", "Device statistics metadata failed", e);
                        channelResult.error("DEVICE_METADATA_UNAVAILABLE", "Device statistics metadata is unavailable.", null);
                    }
                } else  {
                    channelResult.notImplemented();
                }
                // Leaves the outer switch. This branch has already answered channelResult.
                break;
        }
    }
}
