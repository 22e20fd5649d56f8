/*
 * Declares the panel an activity drives through create, onShow, onHide and destroy. It also
 * declares the listener that panel calls back, and an image that fades between shown and gone,
 * skipping any request for the state it already targets.
 */
package com.welrovan.smart.android.news

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

abstract class BaseNewsLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    abstract fun hideGameFabBanner()
    abstract fun setGameFabLayoutParam(lp: LayoutParams)
    abstract fun create(ac: Activity, listener: IOnNewsLayoutListener)
    abstract fun onShowDelayed(runnable: Runnable)
    abstract fun onShow(showAds: Boolean, runnable: Runnable): Boolean
    abstract fun onHide()
    abstract fun destroy()
    abstract fun isTaboola(): Boolean
}

interface IOnNewsLayoutListener {
    fun adUnitId(): String
    fun onSwithToGameClicked()
    fun onSearchClicked()
    fun isProInstalled(): Boolean
}

open class FloatingActionImage(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    /**
     * Starts as VISIBLE, so show() before any hide() returns without animating.
     */
    private var end = VISIBLE

    fun hide(animate: Boolean) = fade(GONE, animate)

    fun show(animate: Boolean) = fade(VISIBLE, animate)

    private fun fade(end: Int, animate: Boolean) {
        if (this.end == end) return
        this.end = end
        visibility = VISIBLE
        // Begins from the opposite alpha, 0 when showing and 1 when hiding; the view reaches GONE
        // only in the end action.
        alpha = if (end == VISIBLE) 0f else 1f
        animate().alpha(1f - alpha).setDuration(if (animate) 200 else 0).withEndAction { visibility = end }
    }
}

class FloatingActionButton(context: Context, attrs: AttributeSet?) : FloatingActionImage(context, attrs)
