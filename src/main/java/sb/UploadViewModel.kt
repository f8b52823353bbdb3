/*
 * Sends a DIY wallpaper's preview image to the server as a raw PNG POST body, with its id, title,
 * designer and DIY type as URL-encoded query parameters. The caller sets wallpaper, title and
 * designer first, then calls upload. upload runs the blocking post on the IO dispatcher and
 * publishes true only for an HTTP 200. Any exception, such as a missing preview stream or an
 * unreachable server, becomes false through runCatching.
 */
package sb

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valvobex.wallpaper.data.model.diy.DiyWallpaper
import com.valvobex.wallpaper.data.model.diy.emptyDiyWallpaper
import config.RemoteConfig
import fb.DiyHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Uploads the DIY wallpaper with its title and designer to the server the "diy_upload_url" setting names. */
class UploadViewModel(application: Application) : AndroidViewModel(application) {
    var wallpaper: DiyWallpaper = emptyDiyWallpaper()
    var title = ""
    var designer = ""
    val uploadResult = MutableLiveData<Boolean>()

    fun upload() = viewModelScope.launch {
        uploadResult.value = withContext(Dispatchers.IO) { runCatching { post() }.getOrDefault(false) }
    }

    private fun post(): Boolean {
        // The DIY type is turned into a string, so all four values can go through URLEncoder the
        // same way.
        val fields = mapOf("id" to wallpaper.id, "title" to title, "designer" to designer, "type" to "${DiyHelper.getDiyType(wallpaper)}")
        val query = fields.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val url = Uri.parse(DiyHelper.previewUrl(wallpaper))
        // A file: URI is read straight from disk. Any other scheme goes through the content
        // resolver, where a null stream throws and upload reports false.
        val image = if (url.scheme == "file") File(url.path!!).readBytes()
        else getApplication<Application>().contentResolver.openInputStream(url)!!.use { it.readBytes() }
        val connection = URL("${RemoteConfig.getString("diy_upload_url")}?$query").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "image/png")
            connection.outputStream.use { it.write(image) }
            // Any other status, such as 201 or 204, counts as a failed upload.
            return connection.responseCode == HttpURLConnection.HTTP_OK
        } finally {
            // Runs whether the write and response read finished or threw.
            connection.disconnect()
        }
    }
}
