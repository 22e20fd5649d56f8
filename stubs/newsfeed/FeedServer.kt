// Stand-in for the news feed server: in-process, it holds a little news in two languages, sponsored items
// and report reasons, pages, falls back to its default language, and records reports, impressions and views.
package newsfeed

import com.welrovan.smart.android.news.model.News
import com.welrovan.smart.android.news.model.ReasonModel

object FeedServer {
    const val DEFAULT = "en"
    val news = mutableMapOf("en" to items("en", 25), "de" to items("de", 5))
    val sponsored = items("ad", 2)
    val reasons = listOf(ReasonModel(1, "Spam"), ReasonModel(2, "Misleading"), ReasonModel(3, "Offensive"))
    val reports = mutableListOf<Triple<String, Int, String>>()
    val impressions = mutableListOf<String>()
    val views = mutableListOf<String>()

    private fun items(lan: String, count: Int) =
        MutableList(count) { News("$lan$it", "$lan news $it", "$lan wire", "https://news.example.com/$lan/$it") }

    /** Whether there is a feed, whether it fell back, and the language served for [lan]. */
    @Synchronized fun config(lan: String): Triple<Boolean, Boolean, String> {
        val served = if (lan in news) lan else DEFAULT
        return Triple(news.getValue(served).isNotEmpty(), served != lan, served)
    }

    @Synchronized fun page(lan: String, page: Int, size: Int) =
        news.getValue(lan).drop(page * size).take(size) to sponsored.toList()

    @Synchronized fun report(id: String, reasonId: Int, info: String) = reports.add(Triple(id, reasonId, info))

    @Synchronized fun impression(id: String) = impressions.add(id)

    @Synchronized fun view(id: String) = views.add(id)
}
