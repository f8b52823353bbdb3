/*
 * Robolectric tests for the DIY upload screen against a local UploadServer. A fresh server starts
 * on a free port before each test, its address goes into RemoteConfig's diy_upload_url, and it
 * stops afterwards. start() hands over a parallax wallpaper, as the editors do, and fills in the
 * title and designer fields. The tests check when the upload button is enabled, what the server
 * receives, what happens when the server refuses, and that a local copy is saved on success or on
 * back.
 */
package com.valvobex.wallpaper.ui.diy.upload

import android.net.Uri
import cache.AppCache
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.model.diy.DiyParallaxWallpaper
import com.valvobex.wallpaper.ui.diy.gravity.waitFor
import com.valvobex.wallpaper.ui.diy.video.DiyVideoActivity
import config.RemoteConfig
import eb.UploadInstructionDialog
import fb.DiyHelper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import uploadserver.UploadServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiyUploadActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The image is three raw bytes, not a real picture. The test only checks that these exact
     * bytes reach the server.
     */
    private val image = File(app.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
    /**
     * The wallpaper's id is how saved() finds it in local storage.
     */
    private val wallpaper = DiyParallaxWallpaper().apply { imgUrl = Uri.fromFile(image).toString() }
    private lateinit var server: UploadServer

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, and server.port reports the one in use.
        server = UploadServer.start(File(app.cacheDir, "uploads"), 0)
        // The URL is set in @Before, so it is in place before any screen is built.
        RemoteConfig.values["diy_upload_url"] = "http://localhost:${server.port}/upload"
    }

    @After
    fun stopServer() = server.stop()

    /** Starts the screen as a DIY save hands over, with the fields filled in. */
    private fun start(title: String, designer: String): DiyUploadActivity {
        AppCache.put("source", "test")
        AppCache.put("diy_type", 3)
        AppCache.put("diy_wallpaper", wallpaper)
        val activity = Robolectric.buildActivity(DiyUploadActivity::class.java).setup().get()
        // The fields are filled after setup(), so the screen's text listeners see these changes.
        activity.binding.titleET.setText(title)
        activity.binding.designerET.setText(designer)
        return activity
    }

    /**
     * True once the wallpaper with this id is stored locally.
     */
    private fun saved() = DiyHelper.getWallpapers(app).any { it.id == wallpaper.id }

    @Test
    fun uploadNeedsBothFieldsAndSendsThemWithTheImage() {
        val activity = start("Sky", "")
        // The upload instructions dialog opens with the screen.
        assertTrue(activity.supportFragmentManager.fragments.any { it is UploadInstructionDialog })
        assertFalse(activity.binding.uploadBtn.isEnabled)
        activity.binding.designerET.setText("Ann")
        // Upload is enabled only when title and designer are both non-empty.
        assertTrue(activity.binding.uploadBtn.isEnabled)

        activity.binding.uploadBtn.performClick()
        // The upload runs asynchronously, and success finishes the screen.
        waitFor { activity.isFinishing }
        // single() also proves exactly one request arrived.
        val upload = server.uploads.single()
        assertEquals("Sky", upload.fields["title"])
        assertEquals("Ann", upload.fields["designer"])
        assertArrayEquals(byteArrayOf(1, 2, 3), upload.image)
        assertEquals(app.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast())
        // A successful upload also stores the wallpaper locally under the entered title.
        assertEquals("Sky", DiyHelper.getWallpapers(app).single { it.id == wallpaper.id }.title)
    }

    @Test
    fun refusedUploadKeepsTheScreenAndBackSaves() {
        // The server is set to reject every upload.
        server.refuse = true
        val activity = start("Sky", "Ann")
        activity.binding.uploadBtn.performClick()
        // The test waits for any toast and then checks that it is the failure text.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // A failed upload neither closes the screen nor stores the wallpaper.
        assertFalse(saved())

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // Back after a failed upload stores the wallpaper and then finishes.
        assertTrue(saved())
    }

    @Test
    fun videoScreenOpensWithItsLayout() {
        // The video screen is built with no intent or cached values, and must still inflate a
        // layout that has fakeSheet.
        val activity = Robolectric.buildActivity(DiyVideoActivity::class.java).setup().get()
        assertNotNull(activity.binding.fakeSheet)
    }
}
