package app.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri a file picker returns into a file path. Throws IllegalArgumentException when the Uri
 * names no file on this device.
 */
public abstract class UriPathResolver {

    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // The documents of the system's storage, downloads and media providers.
        switch (String.valueOf(uri.getAuthority())) {
            // "primary:Pictures/a.png" lies under the shared storage root; other volumes name no path here.
            case "com.android.externalstorage.documents": {
                String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
                }
                throw new IllegalArgumentException("No file for " + uri);
            }
            // Downloads give "raw:/path" or a row id of the public downloads table.
            case "com.android.providers.downloads.documents": {
                String docId = DocumentsContract.getDocumentId(uri);
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                return queryDataColumn(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
            }
            // Media documents are "image:12", "video:3" or "audio:7".
            case "com.android.providers.media.documents": {
                String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        throw new IllegalArgumentException("No file for " + uri);
    }

    /**
     * The _data column of the first row, the file path the media providers keep.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
        if (cursor == null) {
            throw new IllegalArgumentException("No file for " + uri);
        }
        try {
            String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
            if (path == null) {
                throw new IllegalArgumentException("No file for " + uri);
            }
            return path;
        } finally {
            cursor.close();
        }
    }
}
