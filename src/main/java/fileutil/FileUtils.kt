/*
 * Reads a file path from a content provider.
 */
package fileutil

import android.content.Context
import android.net.Uri

object FileUtils {
    /** The "_data" column (a file path) of the row [uri] and [selection] find, or null. */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        // A null uri, a null cursor or a query with no rows all give null. A provider that has no
        // "_data" column throws from getColumnIndexOrThrow.
        if (uri == null) return null
        return context.contentResolver.query(uri, arrayOf("_data"), selection, selectionArgs, null)?.use {
            if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow("_data")) else null
        }
    }
}
