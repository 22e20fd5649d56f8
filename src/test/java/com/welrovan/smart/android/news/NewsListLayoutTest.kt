package com.welrovan.smart.android.news

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import newsfeed.FeedServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewsListLayoutTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val layout get() = controller.get().newsLayout
    private val list get() = layout.findViewById<RecyclerView>(R.id.rv_news)
    private val count get() = list.adapter!!.itemCount

    @Before
    fun clear() = listOf(FeedServer.reports, FeedServer.impressions, FeedServer.views).forEach { it.clear() }

    private fun start() = controller.setup().also { settle() }

    private fun settle() = repeat(10) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.run { (0 until childCount).flatMap { getChildAt(it).all() } } ?: listOf())

    private fun texts() = list.all().mapNotNull { (it as? TextView)?.text?.toString() }.filter(String::isNotEmpty)

    private fun tap(text: String) = list.all().first { (it as? TextView)?.text == text }.performClick().also { settle() }

    private fun scroll(dy: Int) = list.scrollBy(0, dy).also { settle() }

    private fun started() = shadowOf(controller.get()).nextStartedActivity

    @Test
    fun startShowsTheScreen() {
        start()
        listOf(R.id.mt_searchbar, R.id.fab_to_game, R.id.fab_gamezop_banner, R.id.rv_news)
            .forEach { assertEquals(View.VISIBLE, layout.findViewById<View>(it).visibility) }
    }

    @Test
    fun feedShowsTheFirstPageOrTheEmptyRow() {
        start()
        assertEquals(listOf("News in en", "en", "de", "fr", "en news 0", "en wire", "Report"), texts().take(7))
        assertEquals(1 + 10 + 2, count)
        assertFalse(layout.refreshLayout.isRefreshing)
    }

    @Test
    fun pullToRefreshLoadsTheFirstPageAgain() {
        start()
        val en = FeedServer.news.getValue("en")
        en.add(0, en[5].copy(id = "fresh", title = "fresh news"))
        val swipe = layout.refreshLayout
        listOf(0, 2, 2, 2, 1).forEachIndexed { i, action ->
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, 100f + i * 150, 0))
        }
        // Robolectric never ends the spinner's view animation, which would start the refresh
        ReflectionHelpers.callInstanceMethod<Unit>(swipe.getChildAt(1), "onAnimationEnd")
        settle()
        en.removeAt(0)
        assertEquals("fresh news", texts()[4])
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun pagingAppendsTheNextPageNearTheEnd() {
        start()
        scroll(100000)
        assertEquals(1 + 20 + 2, count)
        scroll(100000)
        assertEquals(1 + 25 + 2, count)
        scroll(100000)
        assertEquals(1 + 25 + 2, count)
    }

    @Test
    fun gameButtonAndBannerHideOnScrollAndOpenTheGames() {
        start()
        val fab = layout.findViewById<View>(R.id.fab_to_game)
        val banner = layout.findViewById<View>(R.id.fab_gamezop_banner)
        scroll(200)
        assertEquals(listOf(View.GONE, View.GONE), listOf(fab.visibility, banner.visibility))
        scroll(-200)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(fab.visibility, banner.visibility))
        fab.performClick()
        assertEquals("https://games.example.com/", started().dataString)
        layout.hideGameFabBanner()
        assertEquals(View.GONE, banner.visibility)
        val lp = android.widget.FrameLayout.LayoutParams(10, 10)
        layout.setGameFabLayoutParam(lp)
        assertTrue(fab.layoutParams === lp)
    }

    @Test
    fun searchBarStartsAWebSearch() {
        start()
        layout.findViewById<View>(R.id.mt_searchbar).performClick()
        assertEquals(Intent.ACTION_WEB_SEARCH, started().action)
    }

    @Test
    fun tappingANewsOpensItsLink() {
        start()
        (list.all().first { (it as? TextView)?.text == "en news 0" }.parent as View).performClick()
        assertEquals(Intent.ACTION_VIEW to "https://news.example.com/en/0", started().run { action to dataString })
    }

    @Test
    fun reportSendsOnlyWithACheckedReason() {
        start()
        fun dialog(): AlertDialog {
            tap("Report")
            return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        }
        dialog().apply {
            findViewById<TextView>(R.id.dialog_input).text = "text"
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        dialog().apply {
            val group = findViewById<RadioGroup>(R.id.dialog_radio_group)
            assertEquals(listOf("Spam", "Misleading", "Offensive"), (0 until 3).map { (group.getChildAt(it) as RadioButton).text })
            (group.getChildAt(1) as RadioButton).isChecked = true
            findViewById<TextView>(R.id.dialog_input).text = "why"
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        settle()
        assertEquals(listOf(Triple("en0", 2, "why")), FeedServer.reports)
    }

    @Test
    fun languagePickedReloadsTheFeedOrFallsBack() {
        start()
        tap("de")
        assertEquals(listOf("News in de", "en", "de", "fr", "de news 0"), texts().take(5))
        tap("fr")
        assertEquals(listOf("News in en, as there is none in yours", "en", "de", "fr", "en news 0"), texts().take(5))
    }

    @Test
    fun retryLoadsTheFirstPage() {
        val en = FeedServer.news.getValue("en")
        val saved = en.toList()
        en.clear()
        start()
        assertEquals(listOf("News in en", "en", "de", "fr", "No news right now", "Retry"), texts())
        en.addAll(saved)
        list.all().first { (it as? TextView)?.text == "Retry" }.performClick()
        assertTrue(layout.refreshLayout.isRefreshing)
        settle()
        assertEquals("en news 0", texts()[4])
    }

    @Test
    fun adsShowOnlyWithoutPro() {
        start()
        assertEquals(13, count)
        layout.onShow(false) {}
        settle()
        assertEquals(11, count)
        layout.onShow(true) {}
        settle()
        assertEquals(13, count)
        val pro = android.content.pm.PackageInfo().apply { packageName = "com.welrovan.smart.android.news.pro" }
        shadowOf(controller.get().packageManager).installPackage(pro)
        controller.pause().resume()
        settle()
        assertEquals(11, count)
    }

    @Test
    fun boundAndVisibleNewsAreRecordedOnceUntilHidden() {
        start()
        scroll(10)
        scroll(-10)
        val records = listOf(FeedServer.impressions, FeedServer.views)
        records.forEach { assertEquals(1, it.count { id -> id == "en0" }); assertEquals(it.distinct(), it) }
        controller.pause().resume()
        settle()
        scroll(10)
        records.forEach { assertEquals(2, it.count { id -> id == "en0" }) }
    }

    @Test
    fun sessionAndLifecycle() {
        start()
        val vm = androidx.lifecycle.ViewModelProvider(controller.get())[com.welrovan.smart.android.news.vm.FeedViewModelX::class.java]
        controller.pause()
        assertFalse(vm.resetSession(layout.context))
        layout.context.getSharedPreferences("feed", 0).edit().putLong("hidden", System.currentTimeMillis() - 31 * 60_000).apply()
        assertTrue(vm.resetSession(layout.context))
        assertFalse(layout.isTaboola())
        controller.destroy()
        assertEquals(0, count)
    }
}
