/*
 * Shows a NewsListLayout as the whole screen and acts as its listener, passing the lifecycle on.
 * onResume asks for ads only while no pro package is installed, onPause hides the layout and
 * onDestroy destroys it.
 */
package com.welrovan.smart.android.news

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

class MainActivity : FragmentActivity(), IOnNewsLayoutListener {
    val newsLayout by lazy { NewsListLayout(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NewsListLayout.initTaboola()
        setContentView(newsLayout)
        newsLayout.create(this, this)
    }

    override fun onResume() {
        super.onResume()
        newsLayout.onShow(!isProInstalled()) {}
    }

    override fun onPause() {
        newsLayout.onHide()
        super.onPause()
    }

    override fun onDestroy() {
        newsLayout.destroy()
        super.onDestroy()
    }

    override fun adUnitId() = getString(R.string.ad_unit_id)

    override fun onSwithToGameClicked() = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.games_url))))

    override fun onSearchClicked() = startActivity(Intent(Intent.ACTION_WEB_SEARCH))

    /**
     * getPackageInfo throws when the package is absent, so runCatching yields false; for package
     * a.b the check looks for a.b.pro.
     */
    override fun isProInstalled() = runCatching { packageManager.getPackageInfo("$packageName.pro", 0) }.isSuccess
}
