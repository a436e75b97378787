/*
 * Turns an image Uri into a file path according to its kind. Document Uris are split by provider
 * authority, and their document id is turned into a path or a MediaStore query. Other content Uris
 * are queried directly for the _data column, and file Uris give their own path. Every provider
 * lookup goes through getDataColumn, which reads only the first matching row.
 */
package com.ralsato;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file path behind an image Uri, as needed to read its EXIF data.
 */
public class ImagePathUtil {

    /**
     * Compared with uri.getAuthority() to choose how the document id is read; a document Uri with
     * any other authority ends in null.
     */
    private static final String AUTHORITY_EXTERNAL_STORAGE = "com.android.externalstorage.documents";
    private static final String AUTHORITY_DOWNLOADS = "com.android.providers.downloads.documents";
    private static final String AUTHORITY_MEDIA = "com.android.providers.media.documents";

    private ImagePathUtil() {
    }

    /**
     * Handles file Uris, document Uris of the external storage, downloads and media providers,
     * and plain content Uris whose provider has a _data column. Returns null when no path can be
     * found.
     */
    public static String getPath(final Context context, final Uri uri) {
        // Tested before the scheme checks, since document Uris also have the content scheme and
        // would otherwise be queried whole for _data.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);

            if (AUTHORITY_EXTERNAL_STORAGE.equals(uri.getAuthority())) {
                // e.g. "primary:DCIM/photo.jpg"
                final String[] split = docId.split(":");
                // Only the primary volume is mapped; another volume id, or an id with nothing
                // after the colon, falls through to null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (AUTHORITY_DOWNLOADS.equals(uri.getAuthority())) {
                // Newer providers use "raw:/path" ids; older ones a numeric id.
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                try {
                    // A non-numeric id makes Long.valueOf throw, and the catch below turns that
                    // into null.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (AUTHORITY_MEDIA.equals(uri.getAuthority())) {
                // e.g. "image:42"
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // An unknown type leaves contentUri null, and an id without a part after the colon
                // has nothing to select, so both cases return null.
                if (contentUri != null && split.length > 1) {
                    // The row is picked by its _ID, bound as a selection argument; for example,
                    // "image:42" queries the external images table for _ID 42.
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {column};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no _data column, and the
                // finally block still closes the cursor.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query gives no cursor or no rows.
        return null;
    }
}
