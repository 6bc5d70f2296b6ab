/*
 * Drives the cloud folder channel of MainActivity through FlightLogHost and checks each method's
 * replies and error codes against the files in the provider's local folder. No folder is chosen
 * until a test calls chooseFolder; from then on the persisted tree grant lets calls reach the
 * provider. Backups are written as plain files under provider.root and found again by document
 * URIs built from their absolute paths, which are the provider's document ids.
 */
package eu.bravemex.flightlog;

import static eu.bravemex.flightlog.FlightLogHost.CLOUD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.DocumentsContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CloudFolderChannelTest {
    /**
     * JUnit creates one instance per test method, so each test starts with its own activity and no
     * chosen folder.
     */
    private final FlightLogHost host = new FlightLogHost();

    /**
     * Writes straight into the provider's folder, not through the channel, so a test can set up
     * what the folder holds.
     */
    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(host.provider.root, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Gives the document URI the provider uses for that file, the tree URI with the file's
     * absolute path as document id; listCloudFiles is expected to return the same form.
     */
    private String uri(File file) {
        return DocumentsContract.buildDocumentUriUsingTree(host.treeUri, file.getAbsolutePath()).toString();
    }

    @Test
    public void chooseFolderTakesTheGrantProbesAndStoresTheFolder() {
        // send rather than call: this reply only ends once the picker answers, so call would wait
        // out its five seconds and fail.
        FlightLogHost.Reply reply = host.send(CLOUD, "chooseFolder");
        IntentForResult picker = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(4201, picker.requestCode);
        assertEquals(1 | 2 | 64 | 128, picker.intent.getFlags());
        // A second chooseFolder while the picker is still open is refused at once with BUSY,
        // leaving the first reply pending.
        assertEquals("BUSY", host.call(CLOUD, "chooseFolder").code);

        // Answering the picker ends the first reply, whose result is the tree URI as a string.
        shadowOf(host.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(host.treeUri).addFlags(3));
        assertEquals(host.treeUri.toString(), reply.result);
        assertEquals(host.treeUri, host.activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // The access probe made on choosing must leave no file behind.
        assertEquals(0, host.provider.root.list().length);
        // The folder is remembered, so a later call returns the same URI.
        assertEquals(host.treeUri.toString(), host.call(CLOUD, "getPersistedFolderUri").result);
    }

    @Test
    public void cancelledPickerAnswersNull() {
        FlightLogHost.Reply reply = host.send(CLOUD, "chooseFolder");
        IntentForResult picker = shadowOf(host.activity).getNextStartedActivityForResult();
        // The test only requires the reply to end with a null result when the picker is cancelled
        // without data.
        shadowOf(host.activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(reply.done);
        assertNull(reply.result);
    }

    @Test
    public void forgetFolderReleasesTheGrant() {
        host.chooseFolder();
        // forgetFolder ends with a null result, drops the persisted grant and clears the stored
        // folder.
        assertNull(host.call(CLOUD, "forgetFolder").result);
        assertTrue(host.activity.getContentResolver().getPersistedUriPermissions().isEmpty());
        assertNull(host.call(CLOUD, "getPersistedFolderUri").result);
    }

    @Test
    public void testFolderAccessProbesTheSavedFolder() {
        // Before a folder is chosen the probe fails with NO_FOLDER; afterwards it ends with no
        // error code and, as on choosing, leaves no file.
        assertEquals("NO_FOLDER", host.call(CLOUD, "testFolderAccess").code);
        host.chooseFolder();
        assertNull(host.call(CLOUD, "testFolderAccess").code);
        assertEquals(0, host.provider.root.list().length);
    }

    @Test
    public void copyBackupWritesTheDocument() throws Exception {
        host.chooseFolder();
        byte[] bytes = {1, 2, 3};
        // A null code means the call succeeded; the bytes must land in a file named exactly as
        // given.
        assertNull(host.call(CLOUD, "copyBackup", "bytes", bytes, "name", "a.flb").code);
        assertArrayEquals(bytes, Files.readAllBytes(new File(host.provider.root, "a.flb").toPath()));
    }

    @Test
    public void copyBackupRejectsBadArguments() {
        // The checks come in this order: missing bytes or bytes that are not a byte[] give
        // INVALID_ARGUMENT even with no folder, valid bytes without a folder give NO_FOLDER, and
        // only once a folder exists does a blank name give INVALID_BACKUP.
        assertEquals("INVALID_ARGUMENT", host.call(CLOUD, "copyBackup", "name", "a.flb").code);
        assertEquals("INVALID_ARGUMENT", host.call(CLOUD, "copyBackup", "bytes", "text", "name", "a.flb").code);
        assertEquals("NO_FOLDER", host.call(CLOUD, "copyBackup", "bytes", new byte[1], "name", "a.flb").code);
        host.chooseFolder();
        assertEquals("INVALID_BACKUP", host.call(CLOUD, "copyBackup", "bytes", new byte[1], "name", " ").code);
    }

    @Test
    public void listCloudFilesListsOnlyBackups() throws Exception {
        assertEquals("NO_FOLDER", host.call(CLOUD, "listCloudFiles").code);
        host.chooseFolder();
        // Only the backup is listed, and the extension match ignores case, as the upper-case
        // TRIP.FLB shows; notes.txt is left out.
        File backup = file("TRIP.FLB", new byte[5]);
        file("notes.txt", new byte[2]);
        List<?> files = (List<?>) host.call(CLOUD, "listCloudFiles").result;
        assertEquals(1, files.size());
        Map<?, ?> entry = (Map<?, ?>) files.get(0);
        assertEquals("TRIP.FLB", entry.get("name"));
        // Size comes back as a Long, and lastModified equals the file's own timestamp.
        assertEquals(5L, entry.get("size"));
        assertEquals(backup.lastModified(), entry.get("lastModified"));
        assertEquals(uri(backup), entry.get("uri"));
    }

    @Test
    public void readCloudFileReadsByUriOrName() throws Exception {
        host.chooseFolder();
        File backup = file("a.flb", new byte[] {7, 8});
        assertEquals("INVALID_ARGUMENT", host.call(CLOUD, "readCloudFile", "name", "").code);
        assertArrayEquals(new byte[] {7, 8}, (byte[]) host.call(CLOUD, "readCloudFile", "name", "a.flb").result);
        // A given uri wins over the name: "other" names no file, yet the bytes of a.flb are
        // returned.
        assertArrayEquals(new byte[] {7, 8}, (byte[]) host.call(CLOUD, "readCloudFile", "name", "other", "uri", uri(backup)).result);
        // A name with no matching file fails with PROVIDER_ACCESS_FAILED rather than
        // INVALID_ARGUMENT.
        assertEquals("PROVIDER_ACCESS_FAILED", host.call(CLOUD, "readCloudFile", "name", "b.flb").code);
    }

    @Test
    public void readCloudManifestReadsTheZippedManifest() throws Exception {
        host.chooseFolder();
        assertEquals("INVALID_ARGUMENT", host.call(CLOUD, "readCloudManifest", "uri", " ").code);
        // A backup is a zip; the manifest is the content of its manifest.json entry, and a zip
        // without that entry fails with PROVIDER_ACCESS_FAILED.
        File with = file("with.flb", zip("manifest.json", "{\"v\":1}"));
        File without = file("without.flb", zip("data.json", "{}"));
        assertArrayEquals("{\"v\":1}".getBytes(), (byte[]) host.call(CLOUD, "readCloudManifest", "uri", uri(with)).result);
        assertEquals("PROVIDER_ACCESS_FAILED", host.call(CLOUD, "readCloudManifest", "uri", uri(without)).code);
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of try-with-resources writes the zip's central directory,
        // so the bytes are complete only after this block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes());
        }
        return bytes.toByteArray();
    }

    @Test
    public void deleteCloudFileDeletesTheMatchingBackup() throws Exception {
        host.chooseFolder();
        File backup = file("a.flb", new byte[3]);
        // A size that differs from the file's (4 against 3) counts as no match, so nothing is
        // deleted.
        assertEquals("PROVIDER_ACCESS_FAILED", host.call(CLOUD, "deleteCloudFile", "name", "a.flb", "size", 4).code);
        assertTrue(backup.exists());
        assertNull(host.call(CLOUD, "deleteCloudFile", "name", "a.flb", "size", 3).code);
        assertFalse(backup.exists());
    }

    @Test
    public void deleteCloudFileNeedsThePersistedGrant() throws Exception {
        host.chooseFolder();
        File backup = file("a.flb", new byte[3]);
        // Releasing the grant the picker gave makes the next call fail with PERMISSION_LOST and
        // leave the file in place.
        host.activity.getContentResolver().releasePersistableUriPermission(host.treeUri, 3);
        assertEquals("PERMISSION_LOST", host.call(CLOUD, "deleteCloudFile", "name", "a.flb").code);
        assertTrue(backup.exists());
    }
}
