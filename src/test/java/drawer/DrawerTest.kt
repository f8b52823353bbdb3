/*
 * Robolectric tests of MainActivity's navigation drawer and the list screens it leads to. start()
 * builds the activity and drains the main looper. names() turns the drawer adapter's items into
 * labels (the entry's name, the about row's version, or else the item's class name) so the whole
 * row order is compared as one list of strings. click() opens the drawer and taps an entry row by
 * its string resource. The tests check the rows, the started activity, the navigation destination,
 * the toolbar icon, the drawer lock mode and AppCache, and unpaid() clears Billing's purchase
 * after each test.
 */
package drawer

import android.os.Looper
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import billing.Billing
import cache.AppCache
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.data.model.Wallpaper
import com.valvobex.wallpaper.ui.detail.WallpaperDetailActivity
import com.valvobex.wallpaper.ui.main.MainActivity
import com.valvobex.wallpaper.ui.subscribe.SubscribeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun names(activity: MainActivity) = activity.drawerAdapter.items.map {
        when (it) {
            is EntryItem -> it.name
            is AboutItem -> it.version
            else -> it.javaClass.simpleName
        }
    }

    private fun click(activity: MainActivity, name: Int) {
        activity.binding.drawerLayout.openDrawer(Gravity.START)
        // The row is looked up by the entry's shown text. If no entry has that text, indexOfFirst
        // gives -1, no view holder is found, and the !! below fails the test.
        val row = activity.drawerAdapter.items.indexOfFirst { it is EntryItem && it.name == activity.getString(name) }
        // RecyclerView only binds rows near the visible part, so the row is scrolled to and laid
        // out by idle() before its view holder is read; otherwise findViewHolderForAdapterPosition
        // gives null.
        activity.binding.drawerList.scrollToPosition(row)
        idle()
        activity.binding.drawerList.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
    }

    @After
    fun unpaid() = Billing.setPurchasedForTest(null)

    @Test
    fun rowsFollowTheBuilderAndPremiumHidesCoins() {
        val activity = start()
        assertEquals(listOf("AvatarItem", "DividerItem", "Go premium", "Get coins", "DividerItem", "My wallpaper",
            "DIY wallpaper", "DividerItem", "Rate us", "Update", "Privacy policy", "Version 1.3.7", "DividerItem",
            "Video wallpapers", "Parallax wallpapers", "Gravity wallpapers"), names(activity))
        // The adapter's count matches the 16 labels above, so no item is left out of the list that
        // was compared.
        assertEquals(16, activity.binding.drawerList.adapter!!.itemCount)

        // Once a purchase is recorded, Billing.hasActivePurchase is true. A new activity is
        // started so its drawer rows are built with that purchase in place.
        Billing.setPurchasedForTest("premium_yearly")
        assertFalse("Get coins" in names(start()))
    }

    @Test
    fun subscribeRowOpensThePageAndClosesTheDrawer() {
        val activity = start()
        click(activity, R.string.subscribe_nav)
        assertEquals(SubscribeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(activity.binding.drawerLayout.isDrawerOpen(Gravity.START))
    }

    @Test
    fun videoRowNavigatesWithBackArrowAndLockedDrawerThenBackReturns() {
        val activity = start()
        click(activity, R.string.title_nav_video_wallpapers)
        assertEquals(R.id.video_fragment, activity.navController.currentDestination!!.id)
        // The shadow drawable records which resource it came from, which shows that the hamburger
        // icon was replaced by the back arrow.
        assertEquals(R.drawable.ic_wallpaper_detail_back, shadowOf(activity.binding.toolbar.navigationIcon).createdFromResId)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.binding.drawerLayout.getDrawerLockMode(Gravity.START))
        val list = activity.findViewById<RecyclerView>(R.id.wallpaper_list)
        assertEquals(2, list.adapter!!.itemCount)

        // Going back must both return to the main destination and unlock the drawer that the video
        // screen had locked closed.
        activity.onBackPressed()
        idle()
        assertEquals(R.id.main_fragment, activity.navController.currentDestination!!.id)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.binding.drawerLayout.getDrawerLockMode(Gravity.START))
    }

    @Test
    fun aTappedWallpaperOpensItsDetailScreen() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.wallpaper_list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(WallpaperDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The tapped wallpaper reaches the detail screen through AppCache under
        // "wallpaper_details". The first list item is the one keyed "static_1".
        assertEquals("static_1", (AppCache.get("wallpaper_details") as Wallpaper).key)
    }

    @Test
    fun updateRowWithoutAStoreAppShowsTheToast() {
        val activity = start()
        click(activity, R.string.update)
        // Robolectric's package manager has no app that resolves the store intent, so the drawer
        // shows the toast and no activity is started.
        assertEquals(activity.getString(R.string.cannot_find_play_store), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(activity).nextStartedActivity == null)
    }
}
