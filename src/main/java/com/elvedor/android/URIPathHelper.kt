/*
 * getPath tries the document-provider branches first (KitKat and later), then plain content Uris,
 * then file Uris. Each content lookup goes through getDataColumn, which queries the single _data
 * column and closes its cursor.
 */
package com.elvedor.android

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Turns a picked content/file Uri into a file path: document Uris of the external storage,
 * downloads and media providers, plain content Uris (their _data column) and file Uris. Returns
 * null when the Uri has no local file path.
 */
object URIPathHelper {

    fun getPath(context: Context, uri: Uri): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    val split = docId.split(":")
                    // Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the external
                    // storage directory plus "/DCIM/a.jpg"; other volumes give null.
                    if ("primary".equals(split[0], ignoreCase = true) && split.size > 1) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    // A "raw:" id already holds the path, e.g. "raw:/storage/x.pdf" gives
                    // "/storage/x.pdf"; otherwise a non-numeric id gives null.
                    if (docId.startsWith("raw:")) {
                        return docId.removePrefix("raw:")
                    }
                    val id = docId.toLongOrNull() ?: return null
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                    return getDataColumn(context, contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    val split = docId.split(":")
                    if (split.size < 2) {
                        return null
                    }
                    // "image:42" queries the images table for _id 42; kinds other than image,
                    // video and audio give null.
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    return getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
                }
            }
            // A document Uri from an unlisted provider, or one a branch cannot map, ends here with
            // null rather than trying the content query.
            return null
        }
        if ("content".equals(uri.scheme, ignoreCase = true)) {
            return getDataColumn(context, uri, null, null)
        }
        if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }

    /**
     * Any query exception is printed and yields null; an empty cursor or a missing _data column
     * also gives null.
     */
    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        val column = MediaStore.MediaColumns.DATA
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, arrayOf(column), selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(column)
                if (index >= 0) {
                    return cursor.getString(index)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return null
    }
}
