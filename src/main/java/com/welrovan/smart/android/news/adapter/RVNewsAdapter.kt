/*
 * Feeds a RecyclerView from one flat rows list that is rebuilt on every change: a language String
 * header, then News items, sponsored News and Int string ids for the loading or empty notice. Each
 * mutator runs inside refresh, which reapplies the ad filter and redraws everything, so rows holds
 * no sponsored items while ads are off. The bound and seen id sets let the bind and visibility
 * callbacks fire once per item until onHide clears them, and onDestroy drops the callbacks and all
 * rows.
 */
package com.welrovan.smart.android.news.adapter

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.news.R
import com.welrovan.smart.android.news.model.News

class NewsItemBackgroundDecoration(density: Float) : RecyclerView.ItemDecoration() {
    /**
     * With density 2 the gap is 16 px: 16 on each side and 8 above and below, so neighbouring
     * items sit 16 px apart.
     */
    private val gap = (8 * density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(gap, gap / 2, gap, gap / 2)
        view.setBackgroundColor(0xFFF5F5F5.toInt())
    }
}

/** Language row, news, sponsored rows while ads show, then a loading or empty row. */
class RVNewsAdapter(
    private val ac: Activity,
    adUnitId: String,
    private var onBind: ((News) -> Unit)?,
    private var onLanguage: ((String) -> Unit)?,
    private var onReport: ((News) -> Unit)?,
    private var onRetry: (() -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var language = ""
    private var body = listOf<Any>()
    private var tblList = listOf<News>()
    private var showAds = false
    private var rows = listOf<Any>()
    private val bound = mutableSetOf<String>()
    private val seen = mutableSetOf<String>()

    fun setFeedMode(mode: String, fallback: Boolean) = refresh {
        language = ac.getString(R.string.language, mode) + if (fallback) ac.getString(R.string.fallback) else ""
    }

    fun submitList(news: List<News>, tblList: List<News>, loading: Boolean) = refresh {
        this.tblList = tblList
        body = news + tblList + listOfNotNull(R.string.loading.takeIf { loading })
    }

    fun empty() = refresh { body = listOf(R.string.empty) }

    fun update(showAds: Boolean) = refresh { this.showAds = showAds }

    /**
     * The range is inclusive and out-of-range positions are skipped; sponsored items never count,
     * and an id already in seen is dropped, so scrolling back over a row reports nothing new.
     */
    fun getVisibleBetween(start: Int, end: Int) =
        (start..end).mapNotNull { rows.getOrNull(it) as? News }.filter { it !in tblList && seen.add(it.id) }

    fun onHide() {
        bound.clear()
        seen.clear()
    }

    fun onDestroy() {
        onBind = null
        onLanguage = null
        onReport = null
        onRetry = null
        rows = listOf()
        notifyDataSetChanged()
    }

    private fun refresh(change: () -> Unit) {
        change()
        // Example: ten news, two sponsored and not loading give 13 rows with ads and 11 without.
        rows = listOf(language) + body.filter { showAds || it !in tblList }
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LinearLayout(ac).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Padding is in raw pixels, not scaled by density.
            setPadding(32, 24, 32, 24)
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as LinearLayout
        fun add(text: CharSequence, onClick: (() -> Unit)? = null) = row.addView(
            (if (onClick == null) TextView(ac) else Button(ac).apply { setOnClickListener { onClick() } }).also { it.text = text })
        // Rows are recycled across kinds, so old children and any earlier row click are cleared
        // before rebuilding.
        row.removeAllViews()
        row.setOnClickListener(null)
        when (val item = rows[position]) {
            is News -> {
                add(item.title)
                add(if (item in tblList) ac.getString(R.string.sponsored, item.source) else item.source)
                row.setOnClickListener { ac.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url))) }
                // Sponsored rows stop here, with no Report button and no onBind.
                if (item in tblList) return
                add(ac.getString(R.string.report)) { onReport?.invoke(item) }
                if (bound.add(item.id)) onBind?.invoke(item)
            }
            is Int -> {
                add(ac.getString(item))
                if (item == R.string.empty) add(ac.getString(R.string.retry)) { onRetry?.invoke() }
            }
            else -> {
                add(language)
                for (lan in ac.resources.getStringArray(R.array.languages)) add(lan) { onLanguage?.invoke(lan) }
            }
        }
    }
}
