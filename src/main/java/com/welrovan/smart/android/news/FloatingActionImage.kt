package com.welrovan.smart.android.news

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** An image that fades out to GONE on hide() and in to VISIBLE on show(). */
open class FloatingActionImage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {
    private var shown = true

    fun hide(animate: Boolean) = fade(false, animate)

    fun show(animate: Boolean) = fade(true, animate)

    private fun fade(show: Boolean, animate: Boolean) {
        if (shown == show) return
        shown = show
        visibility = VISIBLE
        alpha = if (show) 0f else 1f
        animate().alpha(1f - alpha).setDuration(if (animate) 200 else 0)
            .withEndAction { visibility = if (show) VISIBLE else GONE }
    }
}

class FloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FloatingActionImage(context, attrs)
