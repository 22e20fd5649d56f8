// Stand-in for the news feed server: in-process, it pages, falls back to English and records events.
package newsfeed

import com.welrovan.smart.android.news.model.News
import com.welrovan.smart.android.news.model.ReasonModel

object FeedServer {
    val news = mutableMapOf("en" to items("en", 25), "de" to items("de", 5))
    val sponsored = items("ad", 2)
    val reasons = listOf(ReasonModel(1, "Spam"), ReasonModel(2, "Misleading"), ReasonModel(3, "Offensive"))
    val records = mutableListOf<Any>()

    private fun items(lan: String, count: Int) =
        MutableList(count) { News("$lan$it", "$lan news $it", "$lan wire", "https://news.example.com/$lan/$it") }

    fun config(lan: String) = (if (lan in news) lan else "en").let { Triple(news[it]!!.isNotEmpty(), it != lan, it) }

    fun page(lan: String, page: Int, size: Int) = news[lan]!!.drop(page * size).take(size) to sponsored

    @Synchronized fun record(event: Any) = records.add(event)
}
