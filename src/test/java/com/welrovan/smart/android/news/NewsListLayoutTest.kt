/*
 * Drives MainActivity under Robolectric and checks the news panel through its visible views. Views
 * and counts are read afresh from the activity on each access. Every action is followed by settle,
 * which lets the IO threads run in real time and then advances the main looper so their results
 * are posted and drawn. The tests share the FeedServer object, so each clears or restores what it
 * changes.
 */
package com.welrovan.smart.android.news

import android.content.pm.PackageInfo
import android.os.Looper.getMainLooper
import android.view.*
import android.widget.*
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.welrovan.smart.android.news.vm.FeedViewModelX
import newsfeed.FeedServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewsListLayoutTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    private val layout get() = controller.get().newsLayout
    private val list get() = layout.findViewById<RecyclerView>(R.id.rv_news)
    private val rows get() = list.adapter!!.itemCount
    /**
     * Text of every view, depth-first; views that are not TextViews give the string null, which
     * keeps indexes aligned.
     */
    private val texts get() = list.all().map { (it as? TextView)?.text.toString() }

    private fun settle() = repeat(9) {
        Thread.sleep(50)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(99))
    }

    private fun start() = controller.setup().also { settle() }

    private fun scroll(dy: Int) = list.scrollBy(0, dy).also { settle() }

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.run { (0 until childCount).flatMap { getChildAt(it).all() } } ?: listOf())

    private fun tap(text: String) = list.all().first { (it as? TextView)?.text == text }.performClick().also { settle() }

    @Test
    fun startShowsTheFeedWhoseControlsRefreshPageAndOpenPages() {
        start()
        val (fab, banner, search) = listOf(R.id.fab_to_game, R.id.fab_gamezop_banner, R.id.mt_searchbar).map { layout.findViewById<View>(it) }
        assertTrue(fab.isShown && banner.isShown && search.isShown)
        assertEquals("en news 0", texts[7])
        for (view in listOf(list.getChildAt(1), search, fab)) view.performClick()
        // Child 1 is the first news row. The expected list runs newest start first, opposite to
        // the click order, and the search intent has no data, so its action is compared.
        assertEquals(listOf("https://games.example.com/", "android.intent.action.WEB_SEARCH", "https://news.example.com/en/0"),
            List(3) { shadowOf(controller.get()).nextStartedActivity.run { dataString ?: action } })
        layout.create(controller.get(), controller.get())
        FeedServer.news["en"]!!.add(0, FeedServer.sponsored[0].copy(title = "fresh"))
        // SwipeRefreshLayout keeps its listener in a private field, so pull-to-refresh is
        // triggered through reflection.
        ReflectionHelpers.getField<OnRefreshListener>(layout.refreshLayout, "mListener").onRefresh()
        settle()
        FeedServer.news["en"]!!.removeAt(0)
        controller.pause().resume()
        settle()
        // The server entry was removed before the pause and resume, so seeing fresh still on top
        // shows that resuming kept the refreshed rows instead of reloading.
        assertEquals("fresh" to false, texts[7] to layout.refreshLayout.isRefreshing)
        scroll(200)
        assertFalse(fab.isShown || banner.isShown)
        scroll(-150)
        layout.hideGameFabBanner()
        assertTrue(fab.isShown && !banner.isShown && list.itemDecorationCount == 1)
        assertEquals(23, scroll(99999).let { rows })
    }

    @Test
    fun retryLanguageAndReportWorkFromTheRows() {
        val saved = FeedServer.news.put("en", mutableListOf())!!
        start()
        FeedServer.news["en"] = saved
        // The English list is empty at start, so the first tap is on Retry; fr has no feed and
        // falls back to English with the fallback text.
        for ((row, shown) in listOf("Retry" to "en news 0", "de" to "de news 0", "fr" to "as there is none in yours")) {
            tap(row)
            assertTrue(shown in texts.joinToString())
        }
        FeedServer.records.clear()
        // Buttons -1 and -2 are AlertDialog's positive and negative, and child -1 gives null, so
        // the first pass confirms with no reason checked. Only the last pass, second reason (id 2)
        // then positive, should be recorded.
        for ((reason, button) in listOf(-1 to -1, 1 to -2, 1 to -1)) {
            tap("Report")
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            (dialog.findViewById<RadioGroup>(R.id.dialog_radio_group).getChildAt(reason) as? RadioButton)?.isChecked = true
            dialog.findViewById<EditText>(R.id.dialog_input).setText("why")
            dialog.getButton(button).performClick()
            settle()
        }
        assertEquals(listOf(Triple("en0", 2, "why")), FeedServer.records)
    }

    @Test
    fun adsTrackingSessionAndDestroyFollowTheLifecycle() {
        FeedServer.records.clear()
        start()
        assertEquals(1 + 10 + 2, scroll(1).let { rows })
        shadowOf(controller.get().packageManager).installPackage(PackageInfo().apply { packageName = "com.welrovan.smart.android.news.pro" })
        layout.create(controller.get(), controller.get())
        controller.pause().resume()
        scroll(1)
        assertEquals(11, rows)
        // Impression and view for en0 are each recorded twice, once before and once after the
        // pause and resume.
        for (record in listOf("impression" to "en0", "view" to "en0")) assertEquals(2, FeedServer.records.count { it == record })
        // 31 minutes ago, just over the 30-minute session limit.
        layout.context.getSharedPreferences("feed", 0).edit().putLong("hidden", System.currentTimeMillis() - 1_860_000).apply()
        assertTrue(ViewModelProvider(controller.get())[FeedViewModelX::class.java].resetSession(layout.context) && !layout.isTaboola())
        controller.pause().destroy()
        assertEquals(0, rows)
    }
}
