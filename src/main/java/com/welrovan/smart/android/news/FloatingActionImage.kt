package com.welrovan.smart.android.news

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** Fades out to GONE on hide() and in to VISIBLE on show(). */
open class FloatingActionImage(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private var end = VISIBLE

    fun hide(animate: Boolean) = fade(GONE, animate)

    fun show(animate: Boolean) = fade(VISIBLE, animate)

    private fun fade(end: Int, animate: Boolean) {
        if (this.end == end) return
        this.end = end
        visibility = VISIBLE
        alpha = if (end == VISIBLE) 0f else 1f
        animate().alpha(1f - alpha).setDuration(if (animate) 200 else 0).withEndAction { visibility = end }
    }
}

class FloatingActionButton(context: Context, attrs: AttributeSet?) : FloatingActionImage(context, attrs)
