/*
 * Hosts a news feed panel: it inflates the list layout and ties a RecyclerView, swipe-to-refresh,
 * a floating game button and banner, and a report dialog to a FeedViewModelX taken from the host
 * activity. create must run first, because it builds the adapter, gets the view model and calls
 * init, whose callback sets the feed mode and starts collecting uiState. Each collected state
 * updates isLoading and feedLoaded, and the scroll listener reads both flags to decide whether to
 * request the next page. onShow and onShowDelayed run init again while the feed is not
 * initialized, and onHide and destroy pass the event on to the adapter and view model.
 */
package com.welrovan.smart.android.news

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welrovan.smart.android.news.adapter.NewsItemBackgroundDecoration
import com.welrovan.smart.android.news.adapter.RVNewsAdapter
import com.welrovan.smart.android.news.model.News
import com.welrovan.smart.android.news.model.ReasonModel
import com.welrovan.smart.android.news.vm.FeedViewModelX
import com.taboola.android.TBLPublisherInfo
import com.taboola.android.Taboola
import kotlinx.coroutines.launch
import me.crosswall.lib.coverflow.core.Utils

class NewsListLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseNewsLayout(context, attrs, defStyleAttr) {

    companion object {
        @JvmStatic
        fun initTaboola() {
            Taboola.init(
                TBLPublisherInfo("YOUR_TABOOLA_PUBLISHER_ID")
            )
        }
    }

    /**
     * All four views are found once in init, so the inflated layout must contain these ids with
     * matching types.
     */
    private val recyclerView: RecyclerView
    private val btnFab: FloatingActionButton
    private val imgBanner: FloatingActionImage

    internal val refreshLayout: SwipeRefreshLayout
    /**
     * Running sum of vertical scroll deltas. It goes up when scrolling down and down when
     * scrolling up, and create does not reset it.
     */
    private var totalScroll = 0

    /**
     * Checked with isInitialized before use, because the adapter callbacks and lifecycle methods
     * can run before create has set it.
     */
    private lateinit var viewModel: FeedViewModelX
    internal var isLoading = false
    internal var feedLoaded = false
    /**
     * Set to true only from an init callback that reports feed mode, and never set back to false.
     */
    private var feedInitialized = false
    private var showAds = false

    internal var adapter: RVNewsAdapter? = null

    override fun hideGameFabBanner() {
        findViewById<View?>(R.id.fab_gamezop_banner)?.apply { visibility = GONE }
    }

    override fun setGameFabLayoutParam(lp: FrameLayout.LayoutParams) {
        findViewById<View?>(R.id.fab_to_game)?.apply { layoutParams = lp }
    }

    init {
        inflate(context, R.layout.layout_news_list, this)
        recyclerView = findViewById(R.id.rv_news)
        btnFab = findViewById(R.id.fab_to_game)
        imgBanner = findViewById(R.id.fab_gamezop_banner)
        refreshLayout = findViewById(R.id.swipe_refresh)
    }

    override fun create(ac: Activity, listener: IOnNewsLayoutListener) {
        // The trailing lambda is the retry action: it shows the refresh spinner and reloads from
        // the first page.
        adapter = RVNewsAdapter(
            ac,
            listener.adUnitId(),
            { if (::viewModel.isInitialized) viewModel.onNewsBind(it) },
            { lan -> if (::viewModel.isInitialized) viewModel.changeLanguage(ac, lan) },
            { news ->
                viewModel.loadReasons(ac) { reason -> showReportDialog(ac, news, reason) }
            }) {
            refreshLayout.isRefreshing = true
            viewModel.loadInitial(ac)
        }
        // create can run more than once on the same view, so this check stops the background
        // decoration from being added twice.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(
            NewsItemBackgroundDecoration(ac.resources.displayMetrics.density)
        )
        recyclerView.adapter = adapter
        feedLoaded = false

        // The view model is requested only on the first create, and startObserve is launched only
        // from this callback, so uiState is collected once.
        if (!::viewModel.isInitialized) {
            viewModel = ViewModelProvider(ac as FragmentActivity)[FeedViewModelX::class.java]
            viewModel.init(ac) { isFeed, fallback, mode ->
                adapter?.setFeedMode(mode, fallback)
                if (isFeed) feedInitialized = true
                else {
                    feedLoaded = false
                    adapter?.empty()
                }
                startObserve(ac)
            }
        }

        btnFab.setImageResource(R.drawable.ic_mt_game)
        btnFab.setOnClickListener { listener.onSwithToGameClicked() }

        findViewById<View>(R.id.mt_searchbar).setOnClickListener { listener.onSearchClicked() }

        // 75 dp converted to pixels. At a density of 2 this is 150 px.
        val offsetY = Utils.dpToPx(ac.resources, 75)
        // Clearing first keeps repeated create calls from stacking scroll listeners.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)

                totalScroll += dy
                // Example with 150 px: scrolling down 200 hides both views, and then scrolling up
                // 100 leaves totalScroll at 100 and shows them again.
                if (totalScroll > offsetY) {
                    btnFab.hide(true)
                    imgBanner.hide(true)
                } else {
                    btnFab.show(true)
                    imgBanner.show(true)
                }

                // The hide and show step above runs for any layout manager, but visibility
                // tracking and paging need a LinearLayoutManager.
                val manager = rv.layoutManager as? LinearLayoutManager ?: return
                val lastItem = manager.findLastVisibleItemPosition()

                manager.findFirstVisibleItemPosition().let { start ->
                    adapter?.getVisibleBetween(start, lastItem)?.apply {
                        // An empty range is not sent to the view model.
                        if (isNotEmpty()) viewModel.updateVisible(this)
                    }
                }

                // Request the next page once the list is within three items of its end
                if (feedLoaded && !isLoading) {
                    // With 20 items, a last visible position of 17 gives 20 <= 20 and loads more,
                    // while 16 gives 20 <= 19 and does not. Posting the call moves it out of the
                    // scroll callback.
                    if (manager.itemCount <= lastItem + 3) rv.post {
                        viewModel.loadMoreData(ac)
                    }
                }
            }
        })
        refreshLayout.setOnRefreshListener {
            refreshLayout.isRefreshing = true
            viewModel.loadInitial(ac)
        }

        showAds = !listener.isProInstalled()
    }

    private fun startObserve(activity: FragmentActivity) {
        activity.lifecycleScope.launch {
            viewModel.uiState.collect {
                // Updating isLoading here makes the scroll listener wait while a request is in
                // flight.
                isLoading = it.loading
                if (it.loading) {
                    // While loading, the lists are still submitted (with the flag set to true) and
                    // the refresh spinner is left as it is.
                    adapter?.submitList(it.news, it.tblList, true)
                } else {
                    refreshLayout.isRefreshing = false
                    val isNotEmpty = it.news.isNotEmpty() || it.tblList.isNotEmpty()
                    // feedLoaded only moves from false to true here. It goes back to false only in
                    // create, onShow or when init reports a non-feed mode.
                    if (!feedLoaded) feedLoaded = isNotEmpty
                    if (isNotEmpty)
                        adapter?.submitList(it.news, it.tblList, false)
                    else
                        adapter?.empty()
                }
            }
        }
    }

    override fun onShowDelayed(runnable: Runnable) {
        // Does nothing until create has set up the view model, or once the feed is initialized.
        // Unlike onShow, it never runs the runnable.
        if (!::viewModel.isInitialized || feedInitialized) return
        val activity = (context as? FragmentActivity) ?: return
        viewModel.init(activity) { isFeed, fallback, mode ->
            adapter?.setFeedMode(mode, fallback)
            if (isFeed) feedInitialized = true else adapter?.empty()
        }
    }

    private fun updateAdapter() {
    }

    override fun onShow(showAds: Boolean, runnable: Runnable): Boolean {
        this.showAds = showAds
        // Without a FragmentActivity context, it returns false and does not run the runnable.
        val activity = (context as? FragmentActivity) ?: return false
        // Before create, the runnable still runs, but false reports that the feed was not shown.
        if (!::viewModel.isInitialized) {
            runnable.run()
            return false
        }
        if (feedInitialized) {
            adapter?.update(showAds)
            // The feed is initialized but no items have arrived yet, so it reloads.
            if (!feedLoaded) {
                viewModel.reload(activity)
            } else if (viewModel.resetSession(context)) {
                feedLoaded = false
                viewModel.init(activity) { isFeed, fallback, mode ->
                    adapter?.setFeedMode(mode, fallback)
                    when (isFeed) {
                        true -> {
                            feedInitialized = true
                            adapter?.update(showAds)
                            viewModel.reload(activity)
                        }

                        false -> adapter?.empty()
                    }
                }
            }
            // Every show of an initialized feed scrolls back to the top.
            recyclerView.smoothScrollToPosition(0)
        } else {
            // The feed mode is not known yet, so it runs init and reloads only if feed mode is
            // reported.
            viewModel.init(activity) { isFeed, fallback, mode ->
                adapter?.setFeedMode(mode, fallback)
                when (isFeed) {
                    true -> {
                        feedInitialized = true
                        adapter?.update(showAds)
                        viewModel.reload(activity)
                    }

                    false -> adapter?.empty()
                }
            }
        }
        // Reached on both branches above, so the runnable runs and true is returned whenever the
        // view model exists.
        runnable.run()
        return true
    }

    override fun onHide() {
        adapter?.onHide()
        // onHide assumes create has run. It reads viewModel without checking isInitialized.
        viewModel.onHide(context)
    }

    override fun destroy() {
        adapter?.onDestroy()
    }

    override fun isTaboola(): Boolean {
        return false
    }

    private fun showReportDialog(ac: Activity, news: News, items: List<ReasonModel>) {
        // Inflated with no parent, so the dialog supplies the container.
        val dialogView = ac.layoutInflater.inflate(R.layout.alert_report_news, null)
        val radioGroup: RadioGroup = dialogView.findViewById(R.id.dialog_radio_group)
        val editText: EditText = dialogView.findViewById(R.id.dialog_input)
        items.forEach {
            val button = RadioButton(ac)
            // A generated id lets checkedRadioButtonId be matched back to its button below.
            button.id = View.generateViewId()
            button.text = it.name
            // The tag holds the reason id that is read back on submit.
            button.tag = it.id
            radioGroup.addView(button)
        }
        AlertDialog.Builder(ac).setView(dialogView)
            .setPositiveButton(R.string.dy_btn_submit) { _, _ ->
                val id = radioGroup.checkedRadioButtonId
                val info = editText.text.toString()
                // View.NO_ID means no reason was checked. In that case nothing is reported,
                // even if text was entered.
                if (id != View.NO_ID) {
                    val reasonId =
                        (dialogView.findViewById<RadioButton>(id).tag as? Int) ?: return@setPositiveButton
                    viewModel.reportNews(ac, news, reasonId, info)
                }
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .create()
            .show()
    }
}
