// Stand-in for androidx.documentfile's tree document file: each member runs the real
// DocumentsContract query or call against the provider that serves the tree.
package documents;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.util.ArrayList;

public class DocumentEntry {
    public Context context;
    public Uri uri;

    public DocumentEntry(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** The document at the top of a granted tree. */
    public static DocumentEntry fromTreeUri(Context context, Uri treeUri) {
        return new DocumentEntry(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
    }

    public DocumentEntry[] listFiles() {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        ArrayList<DocumentEntry> entries = new ArrayList<>();
        // A failing query throws out of listFiles here, while androidx.documentfile logs the
        // failure and returns the entries read so far.
        try (Cursor cursor = context.getContentResolver().query(children, new String[] {Document.COLUMN_DOCUMENT_ID}, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                entries.add(new DocumentEntry(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0))));
            }
        }
        return entries.toArray(new DocumentEntry[0]);
    }

    public boolean isFile() {
        String type = query(Document.COLUMN_MIME_TYPE);
        return type != null && !type.isEmpty() && !Document.MIME_TYPE_DIR.equals(type);
    }

    public String getName() {
        return query(Document.COLUMN_DISPLAY_NAME);
    }

    public Uri getUri() {
        return uri;
    }

    public long lastModified() {
        String lastModified = query(Document.COLUMN_LAST_MODIFIED);
        return lastModified == null ? 0 : Long.parseLong(lastModified);
    }

    public long length() {
        String size = query(Document.COLUMN_SIZE);
        return size == null ? 0 : Long.parseLong(size);
    }

    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    private String query(String column) {
        // Query failures propagate here, while androidx.documentfile returns null or the default
        // instead.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
