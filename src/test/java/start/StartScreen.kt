/*
 * Opens any activity for a screenshot instead of checking it. The handover values go into AppCache
 * before the intent is built and the activity is set up, so the activity already finds them while
 * it starts. Extras are always put as strings. After roughly a second of alternating main-looper
 * idles and sleeps, the decor view is drawn into an ARGB bitmap and written as a PNG named after
 * the activity's simple class name.
 */
package start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import cache.AppCache
import com.valvobex.wallpaper.data.WallpaperRepository
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start example, not part of the default test run: Robolectric as the host launches
 * -Dactivity (MainActivity by default) with string intent extras -Dextras=key=value,... and
 * handover values -Dcache=key=value,... (AppCache), and writes target/<name>.png of its window.
 * A handover value "wallpaper:<key>" is that shipped wallpaper, "int:<n>" a number, "uri:<path>"
 * a file uri, and "uri:sample" a sample image this example writes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartScreen {
    /**
     * Gives an empty list when the property is unset, because the empty string splits into one
     * piece without '='. Each piece splits at its first '=', so "a=1,b=x=y" gives ("a","1") and
     * ("b","x=y"); pieces without '=' are dropped, and a value cannot hold a comma.
     */
    private fun pairs(name: String) = System.getProperty(name).orEmpty().split(',').filter { '=' in it }
        .map { it.substringBefore('=') to it.substringAfter('=') }

    private fun handover(value: String): Any? {
        val app = RuntimeEnvironment.getApplication()
        return when {
            // first() throws NoSuchElementException when no shipped wallpaper has the key, which
            // fails the run.
            value.startsWith("wallpaper:") -> WallpaperRepository.load(app).first { it.key == value.substringAfter(':') }
            // A value that is not a number throws NumberFormatException.
            value.startsWith("int:") -> value.substringAfter(':').toInt()
            // This case must come before the general "uri:" case, which would otherwise take
            // "sample" as a file path. It writes a 360 by 640 single-colour PNG into the app's
            // cache folder and hands over that file's uri.
            value == "uri:sample" -> Uri.fromFile(File(app.cacheDir, "sample.png").apply {
                outputStream().use { Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF1565C0.toInt()) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it) }
            })
            // A relative path is resolved against the working folder of the test run.
            value.startsWith("uri:") -> Uri.fromFile(File(value.substringAfter(':')))
            else -> value
        }
    }

    @Test
    fun start() {
        val name = System.getProperty("activity") ?: "com.valvobex.wallpaper.ui.main.MainActivity"
        // Any exception from starting the upload server is swallowed, so the screenshot is still
        // taken without it.
        runCatching { uploadserver.UploadServer.start(File("target/uploads")) } // the DIY upload server stand-in
        pairs("cache").forEach { (key, value) -> AppCache.put(key, handover(value)) }
        val intent = Intent(RuntimeEnvironment.getApplication(), Class.forName(name))
        // Every extra is a String, so an activity that reads an int or boolean extra gets that
        // getter's default.
        pairs("extras").forEach { (key, value) -> intent.putExtra(key, value) }
        // Class.forName throws ClassNotFoundException for a wrong -Dactivity name. The cast is
        // unchecked, so a class that is not an Activity only fails inside buildActivity.
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<android.app.Activity>, intent).setup().get()
        repeat(50) { // let background loads (images, puzzle pieces) land before the picture
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val view = activity.window.decorView
        // createBitmap throws IllegalArgumentException if the decor view was never laid out and
        // its width or height is zero.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // For example, MainActivity gives target/MainActivity.png. The stream fails with
        // FileNotFoundException if the target folder does not exist in the working folder.
        val out = File("target/${name.substringAfterLast('.')}.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${out.absolutePath}")
    }
}
