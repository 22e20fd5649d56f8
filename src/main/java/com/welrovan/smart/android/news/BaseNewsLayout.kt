package com.welrovan.smart.android.news

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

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
