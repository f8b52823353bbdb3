/*
 * clear empties the shared list at once on the caller's thread, then deletes the copied files on
 * IO. Files added in the meantime stay in the list for the next clear.
 */
package cleanup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The DIY screens' working files (cropped images) made since the last save: deleted when the user
 * leaves without saving; a save hands them to the saved wallpaper.
 */
object DiyCleaner {
    val files = mutableListOf<File>()

    suspend fun clear() {
        val made = files.toList()
        files.clear()
        withContext(Dispatchers.IO) { made.forEach { it.delete() } }
    }
}
