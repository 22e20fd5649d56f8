package com.welrovan.smart.android.news

interface IOnNewsLayoutListener {
    fun adUnitId(): String
    fun onSwithToGameClicked()
    fun onSearchClicked()
    fun isProInstalled(): Boolean
}
