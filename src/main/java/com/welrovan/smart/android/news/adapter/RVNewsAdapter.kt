package com.welrovan.smart.android.news.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.news.R
import com.welrovan.smart.android.news.model.News

/** The language row, news, sponsored rows while ads show, then a loading or empty row. */
class RVNewsAdapter(
    private val ac: Activity,
    adUnitId: String,
    private var onBind: ((News) -> Unit)?,
    private var onLanguage: ((String) -> Unit)?,
    private var onReport: ((News) -> Unit)?,
    private var onRetry: (() -> Unit)?
) : RecyclerView.Adapter<RVNewsAdapter.Holder>() {
    private var news = listOf<News>()
    private var tblList = listOf<News>()
    private var tail: Int? = null // R.string.loading or R.string.empty
    private var showAds = false
    private var language = ""
    private var rows = listOf<Any>() // Unit for the language row, News, or tail
    private val bound = mutableSetOf<String>()
    private val seen = mutableSetOf<String>()

    class Holder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val title = TextView(row.context).also(row::addView)
        val sub = TextView(row.context).also(row::addView)
        val actions = LinearLayout(row.context).also(row::addView)
    }

    fun setFeedMode(mode: String, fallback: Boolean) {
        language = ac.getString(R.string.language, mode) + if (fallback) ac.getString(R.string.fallback) else ""
        refresh()
    }

    fun submitList(news: List<News>, tblList: List<News>, loading: Boolean) =
        show(news, tblList, if (loading) R.string.loading else null)

    fun empty() = show(listOf(), listOf(), R.string.empty)

    private fun show(news: List<News>, tblList: List<News>, tail: Int?) {
        this.news = news
        this.tblList = tblList
        this.tail = tail
        refresh()
    }

    fun update(showAds: Boolean) {
        this.showAds = showAds
        refresh()
    }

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

    private fun refresh() {
        rows = listOf(Unit) + news + (if (showAds) tblList else listOf()) + listOfNotNull(tail)
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LinearLayout(ac).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(-1, -2)
        setPadding(32, 24, 32, 24)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder) {
        actions.removeAllViews()
        row.setOnClickListener(null)
        sub.text = null
        when (val item = rows[position]) {
            is News -> {
                title.text = item.title
                sub.text = if (item in tblList) ac.getString(R.string.sponsored, item.source) else item.source
                row.setOnClickListener { ac.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url))) }
                if (item !in tblList) {
                    button(ac.getString(R.string.report)) { onReport?.invoke(item) }
                    if (bound.add(item.id)) onBind?.invoke(item)
                }
            }
            is Int -> {
                title.setText(item)
                if (item == R.string.empty) button(ac.getString(R.string.retry)) { onRetry?.invoke() }
            }
            else -> {
                title.text = language
                ac.resources.getStringArray(R.array.languages).forEach { button(it) { onLanguage?.invoke(it) } }
            }
        }
    }

    private fun Holder.button(text: String, onClick: () -> Unit) =
        actions.addView(Button(ac).apply { this.text = text; setOnClickListener { onClick() } })
}
