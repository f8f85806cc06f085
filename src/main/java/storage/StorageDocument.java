/*
 * Wraps a Storage Access Framework document URI together with its display name and a Context used
 * for queries. fromTree turns a granted tree URI into its root document, which gets an empty name.
 * listFiles queries the direct children through the content resolver, and findFile scans that
 * fresh list by exact name.
 */
package storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

/** A file or folder in a storage tree the user granted (Storage Access Framework). */
public class StorageDocument {
    private final Context context;
    private final Uri uri;
    private final String name;

    private StorageDocument(Context context, Uri uri, String name) {
        this.context = context;
        this.uri = uri;
        this.name = name;
    }

    public static StorageDocument fromTree(Context context, Uri treeUri) {
        Uri root = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        return new StorageDocument(context, root, "");
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public StorageDocument[] listFiles() {
        // The child URI is built from this document's own ID, so the query returns only its direct
        // children, not deeper descendants.
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        List<StorageDocument> files = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(children, new String[]{
                DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null)) {
            // A null cursor ends the loop at once, giving an empty array rather than an error.
            while (c != null && c.moveToNext()) {
                files.add(new StorageDocument(context, DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0)), c.getString(1)));
            }
        }
        return files.toArray(new StorageDocument[0]);
    }

    public StorageDocument findFile(String fileName) {
        for (StorageDocument d : listFiles()) {
            // Each call queries the provider again; the first child whose name matches exactly is
            // returned, and null means no child matched.
            if (fileName.equals(d.name)) return d;
        }
        return null;
    }
}
