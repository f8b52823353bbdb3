/*
 * Robolectric tests of the subscribe page that click views of its binding and check viewmodel
 * state, toasts, visibility and Analytics logs. start() opens the page the same way the app does,
 * through SubscribeActivity.start on a host activity, so the page gets the source "test" that the
 * last test looks for in the log. Billing keeps its recorded purchases in a singleton object, so
 * noPurchase clears them after every test; otherwise a purchase one test records would make later
 * purchases paid.
 */
package com.valvobex.wallpaper.ui.subscribe

import android.app.Activity
import android.os.Looper
import android.view.View
import billing.Billing
import databinding.SubscribeActivityBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import premium.PremiumStatus

@RunWith(RobolectricTestRunner::class)
class SubscribeActivityTest {
    @After
    fun noPurchase() = Billing.setPurchasedForTest(null)

    private fun start(): ActivityController<SubscribeActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SubscribeActivity.start(host, "test")
        // The intent that SubscribeActivity.start sent from the host is read back from the host's
        // shadow, and the page is built from it, so its extras are exactly what the starter put
        // in.
        val controller = Robolectric.buildActivity(SubscribeActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        idle()
        return controller
    }

    /**
     * Runs everything posted to the main looper, such as Billing's Handler callbacks, so views and
     * state are settled before the asserts read them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val SubscribeActivity.views get() = binding as SubscribeActivityBinding

    @Test
    fun plansShowAndATapPicksOne() {
        val page = start().get()
        val rv = page.views.subsRV
        // Three rows, one per plan in Billing.plans, with the first selected before any tap.
        assertEquals(3, rv.childCount)
        assertTrue(rv.getChildAt(0).isSelected)
        rv.getChildAt(2).performClick()
        idle()
        assertEquals(2, page.viewModel.subscribeState.value!!.chosen)
        assertTrue(rv.getChildAt(2).isSelected)
        assertFalse(rv.getChildAt(0).isSelected)
    }

    @Test
    fun purchaseIsUnpaidUnlessTheTestSetsIt() {
        val page = start().get()
        page.views.continueLayout.performClick()
        idle()
        // No purchase is recorded yet, so Billing answers unpaid: the call-to-action group stays
        // and the result group stays hidden.
        assertEquals("Payment not completed: you are not subscribed", ShadowToast.getTextOfLatestToast())
        assertFalse(PremiumStatus.isPremium())
        assertEquals(View.GONE, page.views.resultGroup.visibility)
        assertEquals(View.VISIBLE, page.views.ctaGroup.visibility)

        // Records the first plan's product, which is still the chosen one because no row was
        // tapped here, so the same click now answers paid.
        Billing.setPurchasedForTest(Billing.plans[0].productId)
        page.views.continueLayout.performClick()
        idle()
        assertEquals("Subscription active", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, page.views.resultGroup.visibility)
        assertEquals(View.GONE, page.views.ctaGroup.visibility)
    }

    @Test
    fun closeFinishesAndLogsTheCloseEvent() {
        val controller = start()
        controller.get().views.closeIV.performClick()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        // The event must carry its name, the close action and the source given to
        // SubscribeActivity.start.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("subs_page") && "action=close" in it.msg && "source=test" in it.msg })
    }
}
