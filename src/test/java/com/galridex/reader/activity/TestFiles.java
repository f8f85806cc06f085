package com.galridex.reader.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/** A file picker's answer: a content URI with a name and size, served by a test provider. */
public final class TestFiles extends ContentProvider {
    /**
     * Must match the authority in the URIs that pick builds, or the resolver would find no
     * provider for them.
     */
    static final String AUTHORITY = "test.files";

    /** Answers the player's file chooser (request 1234) with a file of that name and size. */
    public static void pick(Activity activity, String name, long size) {
        // Registers the provider before the click, so it is in place when the activity resolves
        // the returned URI.
        Robolectric.setupContentProvider(TestFiles.class, AUTHORITY);
        activity.findViewById(com.satyblissed.learn.R.id.upload_button).performClick();
        // Takes the chooser intent the click started for a result, so the reply goes back through
        // the same request.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + size + "/" + name);
        Shadows.shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the framework the provider loaded; there is no state to set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The first path segment carries the size and the last carries the display name, in the
        // order pick writes them.
        c.addRow(new Object[]{uri.getLastPathSegment(), Long.parseLong(uri.getPathSegments().get(0))});
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            File f = File.createTempFile("pick", ".bin");
            // Writes a zero-filled temp file whose byte length is the size from the URI, so
            // reading the stream gives exactly as many bytes as query reports.
            Files.write(f.toPath(), new byte[(int) Long.parseLong(uri.getPathSegments().get(0))]);
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // Rethrown as FileNotFoundException because that is the only checked exception
            // openFile declares.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) { return "application/octet-stream"; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
