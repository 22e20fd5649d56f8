// Stand-in for the coverflow library's Utils, which no registry serves.
package me.crosswall.lib.coverflow.core

import android.content.res.Resources

object Utils {
    fun dpToPx(resources: Resources, dp: Int) = (dp * resources.displayMetrics.density + 0.5f).toInt()
}
