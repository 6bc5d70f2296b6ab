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
 * Method channel handler. Kind 0 serves the cloud folder commands; any other kind serves device
 * statistics metadata.
 */
public final class CloudCommandHandler implements MethodChannel.MethodCallHandler {

    public final int kind;
    public final MainActivity activity;

    public CloudCommandHandler(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result channelResult) {

        switch (kind) {
            // Cloud folder backup commands.
            case 0:
                String str = call.method;
                // The case values are String.hashCode() of the command names; the equals() check
                // guards against collisions, and any mismatch breaks out to channelResult.notImplemented().
                switch (str.hashCode()) {
                    case -2112224069:
                        if (!str.equals("forgetFolder")) {
                            break;
                        } else {
                            String folderUri = activity.getTreeUri();
                            if (folderUri != null) {
                                try {
                                    // Read plus write, the pair requested by chooseFolder.
                                    activity.getContentResolver().releasePersistableUriPermission(Uri.parse(folderUri), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                } catch (SecurityException unused) {
                                }
                            }
                            activity.preferencesHolder.getValue().edit().remove("tree_uri").apply();
                            channelResult.success(null);
                        }
                        return;
                    case -1416764009:
                        if (!str.equals("copyBackup")) {
                            break;
                        } else {
                            byte[] bytes;
                            try {
                                // The cast throws ClassCastException when the argument is not a
                                // byte array.
                                bytes = (byte[]) call.argument("bytes");
                            } catch (ClassCastException unused2) {
                                channelResult.error("INVALID_ARGUMENT", "Backup bytes must be a ByteArray.", null);
                                return;
                            }
                            if (bytes == null) {
                                channelResult.error("INVALID_ARGUMENT", "Backup bytes are missing.", null);
                                return;
                            }
                            String str2 = call.argument("name");
                            String folderUri2 = activity.getTreeUri();
                            if (folderUri2 == null) {
                                channelResult.error("NO_FOLDER", "Choose a cloud folder first.", null);
                                return;
                            }
                            // The name is checked only after the folder, so a missing folder is
                            // reported first.
                            if (str2 == null || StringsKt.isBlank(str2)) {
                                channelResult.error("INVALID_BACKUP", "A backup file is required.", null);
                                return;
                            }
                            try {
                                documents.DocumentEntry DocumentEntry;
                                documents.DocumentEntry b = documents.DocumentEntry.fromTreeUri(activity, Uri.parse(folderUri2));
                                Context context = b.context;
                                Uri uri2 = b.uri;
                                Uri uri = null;
                                try {
                                    // A failed create is swallowed here; the null uri then becomes
                                    // the IOException just below.
                                    uri = DocumentsContract.createDocument(context.getContentResolver(), uri2, "application/octet-stream", str2);
                                } catch (Exception unused3) {
                                }
                                try {
                                    DocumentEntry = uri != null ? new documents.DocumentEntry(context, uri) : null;
                                    if (DocumentEntry == null) {
                                        throw new IOException("Could not create the backup in the selected folder.");
                                    }
                                    // Mode "w" opens the new document for writing.
                                    OutputStream openOutputStream = activity.getContentResolver().openOutputStream(DocumentEntry.uri, "w");
                                    if (openOutputStream == null) {
                                        throw new IOException("Could not write the backup to the selected folder.");
                                    }
                                    try {
                                        openOutputStream.write(bytes);
                                    } catch (Throwable t) {
                                        CloseableKt.closeFinally(openOutputStream, t);
                                        // The stream is handed to closeFinally before the original
                                        // throwable is rethrown; on success it is closed right
                                        // after the write.
                                        throw t;
                                    }
                                    openOutputStream.close();
                                    channelResult.success(null);
                                } catch (SecurityException e) {
                                    channelResult.error("PERMISSION_LOST", "Saved cloud-folder permission is unavailable: " + e.getMessage(), null);
                                } catch (IOException e2) {
                                    channelResult.error("PROVIDER_ACCESS_FAILED", "The cloud-folder provider failed: " + e2.getMessage(), null);
                                }
                            } catch (IllegalArgumentException e3) {
                                channelResult.error("INVALID_URI", "The saved SAF URI is invalid: " + e3.getMessage(), null);
                            } catch (SecurityException e4) {
                                channelResult.error("PERMISSION_LOST", "Saved cloud-folder permission is unavailable: " + e4.getMessage(), null);
                            }
                        }
                        return;
                    case -1294053019:
                        if (!str.equals("chooseFolder")) {
                            break;
                        } else if (activity.pendingResult != null) {
                            channelResult.error("BUSY", "A folder selection is already active.", null);
                        } else {
                            activity.pendingResult = channelResult;
                            // The grant is for reading and writing, can be made persistable,
                            // and extends to URIs under the chosen tree.
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                            activity.startActivityForResult(intent, activity.REQUEST_CODE);
                        }
                        return;
                    case -1109818399:
                        if (!str.equals("getPersistedFolderUri")) {
                            break;
                        } else {
                            channelResult.success(activity.getTreeUri());
                        }
                        return;
                    case -704151260:
                        if (!str.equals("testFolderAccess")) {
                            break;
                        } else {
                            String folderUri3 = activity.getTreeUri();
                            if (folderUri3 == null) {
                                channelResult.error("NO_FOLDER", "Choose a cloud folder first.", null);
                                return;
                            }
                            try {
                                // Throws IOException, SecurityException or
                                // IllegalArgumentException, each mapped to its own error code.
                                activity.verifyFolderWritable(Uri.parse(folderUri3));
                                channelResult.success(null);
                            } catch (IllegalArgumentException e6) {
                                channelResult.error("INVALID_URI", "The saved cloud-folder URI is invalid: " + e6.getMessage(), null);
                            } catch (SecurityException e7) {
                                channelResult.error("PERMISSION_LOST", "Cloud-folder permission is unavailable: " + e7.getMessage(), null);
                            } catch (IOException e8) {
                                channelResult.error("PROVIDER_ACCESS_FAILED", "The cloud-folder provider failed: " + e8.getMessage(), null);
                            }
                        }
                        return;
                    case 122488206:
                        if (!str.equals("readCloudManifest")) {
                            break;
                        } else {
                            String str4 = call.argument("uri");
                            // This command needs only the document URI, not a saved folder.
                            if (str4 == null || StringsKt.isBlank(str4)) {
                                channelResult.error("INVALID_ARGUMENT", "A cloud document URI is required.", null);
                            } else {
                                // The read runs on a new thread so provider I/O stays off the
                                // calling thread.
                                new Thread(new ManifestReader(str4, activity, channelResult)).start();
                            }
                        }
                        return;
                    case 355659750:
                        if (!str.equals("deleteCloudFile")) {
                            break;
                        } else {
                            String str5 = call.argument("name");
                            String str6 = call.argument("uri");
                            // Size is optional: any Number becomes a Long, and null stays null.
                            Number number = call.argument("size");
                            Long valueOf = number == null ? null : Long.valueOf(number.longValue());
                            String folderUri4 = activity.getTreeUri();
                            // The folder is checked before the name, so a missing folder is
                            // reported first.
                            if (folderUri4 != null && !StringsKt.isBlank(folderUri4)) {
                                if (str5 == null || StringsKt.isBlank(str5)) {
                                    channelResult.error("INVALID_ARGUMENT", "A cloud backup filename is required.", null);
                                } else {
                                    // The URI may be null; it is passed through with the name and
                                    // size.
                                    new Thread(new CloudBackupDeleter(folderUri4, activity, str6, str5, valueOf, channelResult)).start();
                                }
                            } else {
                                channelResult.error("NO_FOLDER", "Choose a cloud folder first.", null);
                            }
                        }
                        return;
                    case 1818256512:
                        if (!str.equals("listCloudFiles")) {
                            break;
                        } else {
                            String folderUri5 = activity.getTreeUri();
                            if (folderUri5 != null && !StringsKt.isBlank(folderUri5)) {
                                try {
                                    // Unlike the read and delete commands, listing runs on the
                                    // calling thread.
                                    documents.DocumentEntry[] h = documents.DocumentEntry.fromTreeUri(activity, Uri.parse(folderUri5)).listFiles();
                                    ArrayList arrayList = new ArrayList();
                                    // Only regular files with the .flb extension are backups.
                                    for (documents.DocumentEntry DocumentEntry2 : h) {
                                        if (DocumentEntry2.isFile()) {
                                            String entryName = DocumentEntry2.getName();
                                            // Locale.ROOT keeps lowercasing the same in every
                                            // locale, so "BACKUP.FLB" matches in Turkish as well.
                                            if (entryName != null && entryName.toLowerCase(Locale.ROOT).endsWith(".flb")) {
                                                arrayList.add(DocumentEntry2);
                                            }
                                        }
                                    }
                                    ArrayList arrayList2 = new ArrayList(arrayList.size());
                                    for (Object obj : arrayList) {
                                        documents.DocumentEntry documentFile = (documents.DocumentEntry) obj;
                                        // Each backup becomes a map with name, uri, lastModified
                                        // and size.
                                        arrayList2.add(MapsKt.mapOf(new Pair("name", documentFile.getName()), new Pair("uri", documentFile.getUri().toString()), new Pair("lastModified", documentFile.lastModified()), new Pair("size", documentFile.length())));
                                    }
                                    channelResult.success(arrayList2);
                                } catch (IllegalArgumentException e9) {
                                    channelResult.error("INVALID_URI", "The saved SAF URI is invalid: " + e9.getMessage(), null);
                                } catch (SecurityException e10) {
                                    channelResult.error("PERMISSION_LOST", "Saved cloud-folder permission is unavailable: " + e10.getMessage(), null);
                                } catch (Exception e11) {
                                    channelResult.error("PROVIDER_ACCESS_FAILED", "The cloud-folder provider failed: " + e11.getMessage(), null);
                                }
                            } else {
                                channelResult.error("NO_FOLDER", "Choose a cloud folder first.", null);
                            }
                        }
                        return;
                    case 1959547995:
                        if (!str.equals("readCloudFile")) {
                            break;
                        } else {
                            String str7 = call.argument("name");
                            String str8 = call.argument("uri");
                            String folderUri6 = activity.getTreeUri();
                            // A blank saved folder counts as no folder.
                            if (folderUri6 != null && !StringsKt.isBlank(folderUri6)) {
                                if (str7 == null || StringsKt.isBlank(str7)) {
                                    channelResult.error("INVALID_ARGUMENT", "A cloud backup filename is required.", null);
                                } else {
                                    // The URI may be null or blank; CloudFileReader then looks the
                                    // file up by name in this folder.
                                    new Thread(new CloudFileReader(str8, activity, folderUri6, str7, channelResult)).start();
                                }
                            } else {
                                channelResult.error("NO_FOLDER", "Choose a cloud folder first.", null);
                            }
                        }
                        return;
                    default:
                        break;
                }
                channelResult.notImplemented();
                return;
            // Device statistics commands.
            default:
                // Any other command goes to channelResult.notImplemented().
                if (call.method.equals("getDeviceStatisticsMetadata")) {
                    try {
                        String string = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (string == null || StringsKt.isBlank(string)) {
                            string = null;
                        }
                        if (string == null) {
                            // A missing or blank ANDROID_ID ends in the catch below, so the caller
                            // gets DEVICE_METADATA_UNAVAILABLE instead of an empty id.
                            throw new IllegalStateException("ANDROID_ID is unavailable.");
                        }
                        // Salted SHA-256 of ANDROID_ID, hex encoded.
                        byte[] bytes2 = ("eu.example.flightlog:device-id:v1:" + string).getBytes(Charsets.UTF_8);
                        byte[] digest = MessageDigest.getInstance("SHA-256")
                                .digest(bytes2);

                        // The 32 digest bytes are formatted by ByteHexFormatter at two hex digits
                        // each.
                        String hexString = ArraysKt.joinToString(digest, "", "", "", -1, "...", new ByteHexFormatter());
                        // A debuggable build reports Debug, any other Release.
                        boolean isDebuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                        channelResult.success(MapsKt.mapOf(
                                new Pair("deviceId", hexString),
                                new Pair("androidVersion", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "Unknown"),
                                new Pair("manufacturer", Build.MANUFACTURER),
                                new Pair("model", Build.MODEL),
                                new Pair("language", Locale.getDefault().toLanguageTag()),
                                new Pair("timeZone", TimeZone.getDefault().getID()),
                                new Pair("buildType", isDebuggable ? "Debug" : "Release")));
                    } catch (Exception e12) {
                        // The details go only to the log; the channel error carries no exception
                        // message.
                        Log.e("FlightLog", "Device statistics metadata failed", e12);
                        channelResult.error("DEVICE_METADATA_UNAVAILABLE", "Device statistics metadata is unavailable.", null);
                    }
                } else  {
                    channelResult.notImplemented();
                }
                break;
        }
    }
}
