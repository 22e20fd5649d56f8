package com.welrovan.smart.android.news.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the rows 8dp apart, each on a light background. */
class NewsItemBackgroundDecoration(density: Float) : RecyclerView.ItemDecoration() {
    private val gap = (8 * density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(gap, gap / 2, gap, gap / 2)
        view.setBackgroundColor(0xFFF5F5F5.toInt())
    }
}
