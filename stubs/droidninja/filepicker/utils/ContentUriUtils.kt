// Stands in for ContentUriUtils of droidninja's android-filepicker (not served here): the file path behind a
// picked Uri.
package droidninja.filepicker.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object ContentUriUtils {
    /** A file Uri's own path; for a content Uri the media data column, or else a copy of it in the cache. */
    fun getFilePath(context: Context, uri: Uri): String {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path!!
        val data = try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null }
        } catch (e: RuntimeException) {
            null
        }
        if (data != null && File(data).canRead()) return data
        val copy = File(context.cacheDir, "picked-" + uri.lastPathSegment)
        context.contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
        return copy.path
    }
}
