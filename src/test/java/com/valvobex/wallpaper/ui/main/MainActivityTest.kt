/*
 * Launches the main screen with no extras and checks its starting state: navigation is on the main
 * fragment, the toolbar shows the menu icon and the start-side drawer is unlocked.
 */
package com.valvobex.wallpaper.ui.main

import androidx.drawerlayout.widget.DrawerLayout
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherShowsMenuIconAndUnlockedDrawerOnMainFragment() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.main_fragment, activity.navController.currentDestination?.id)
        val icon = activity.binding.toolbar.navigationIcon!!
        // createdFromResId is the drawable resource the icon was loaded from, as recorded by
        // Robolectric.
        assertEquals(R.drawable.ic_menu, shadowOf(icon).createdFromResId)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.binding.drawerLayout.getDrawerLockMode(android.view.Gravity.START))
    }
}
