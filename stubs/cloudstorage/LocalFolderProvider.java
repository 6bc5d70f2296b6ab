// Stand-in for the cloud storage app: a documents provider that keeps its documents as files in a
// local folder (root). A document's id is its file's absolute path.
package cloudstorage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class LocalFolderProvider extends DocumentsProvider {
    public static final String AUTHORITY = "cloudstorage.documents";
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    public File root;

    @Override
    public boolean onCreate() {
        root = new File(getContext().getCacheDir(), "cloud");
        return root.mkdirs() || root.isDirectory();
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : new String[] {Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_FLAGS});
        cursor.newRow().add(Root.COLUMN_ROOT_ID, "cloud").add(Root.COLUMN_DOCUMENT_ID, root.getAbsolutePath())
                .add(Root.COLUMN_TITLE, "Cloud").add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD);
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        addRow(cursor, existing(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File[] children = existing(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) {
                addRow(cursor, child);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(existing(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File file = new File(existing(parentDocumentId), displayName);
        try {
            if (!file.createNewFile()) {
                throw new FileNotFoundException("A document named " + displayName + " exists already.");
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return file.getAbsolutePath();
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!existing(documentId).delete()) {
            throw new FileNotFoundException("Could not delete " + documentId);
        }
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId + "/");
    }

    private File existing(String documentId) throws FileNotFoundException {
        File file = new File(documentId);
        if (!file.exists()) {
            throw new FileNotFoundException("No document " + documentId);
        }
        return file;
    }

    private static void addRow(MatrixCursor cursor, File file) {
        boolean directory = file.isDirectory();
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath()).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, directory ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified()).add(Document.COLUMN_SIZE, directory ? null : file.length())
                .add(Document.COLUMN_FLAGS, directory ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE);
    }
}
