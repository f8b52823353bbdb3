package cleanup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** The DIY screens' working files (cropped images); cleared when the user leaves without saving. */
object DiyCleaner {
    var dir: File? = null

    suspend fun clear() = withContext(Dispatchers.IO) { dir?.deleteRecursively() }
}
