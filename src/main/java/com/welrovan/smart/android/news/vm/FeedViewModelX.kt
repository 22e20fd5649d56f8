/*
 * Keeps the feed as a StateFlow and runs every FeedServer call through call, on the IO dispatcher,
 * with any result handed back on Main. config resolves the saved or device language into the mode
 * that later page requests use. load fetches pages of ten, replacing the list for page 0 and
 * appending otherwise. Report, impression and view events are recorded with no result handled, and
 * a stored hide time decides when a session should restart.
 */
package com.welrovan.smart.android.news.vm

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrovan.smart.android.news.model.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import newsfeed.FeedServer

data class FeedUiState(val loading: Boolean, val news: List<News>, val tblList: List<News>)

class FeedViewModelX : ViewModel() {
    private val state = MutableStateFlow(FeedUiState(false, listOf(), listOf()))
    val uiState: StateFlow<FeedUiState> = state
    private var lan = "en"
    private var page = 0
    private var onInit: (Boolean, Boolean, String) -> Unit = { _, _, _ -> }

    /**
     * Launched in viewModelScope, so pending requests are cancelled when the model is cleared.
     */
    private fun <T> call(request: () -> T, result: (T) -> Unit = {}) {
        viewModelScope.launch(Dispatchers.IO) { request().let { withContext(Dispatchers.Main) { result(it) } } }
    }

    private fun prefs(context: Context) = context.getSharedPreferences("feed", Context.MODE_PRIVATE)

    fun init(context: Context, cb: (Boolean, Boolean, String) -> Unit) = config(context, cb.also { onInit = it })

    private fun config(context: Context, cb: (Boolean, Boolean, String) -> Unit) {
        val saved = prefs(context).getString("language", null) ?: java.util.Locale.getDefault().language
        call({ FeedServer.config(saved) }) { (isFeed, fallback, mode) ->
            lan = mode
            cb(isFeed, fallback, mode)
        }
    }

    fun loadInitial(context: Context) = load(0)

    fun reload(context: Context) = load(0)

    fun loadMoreData(context: Context) = load(page + 1)

    private fun load(next: Int) {
        val old = state.value
        state.value = old.copy(loading = true)
        call({ FeedServer.page(lan, next, 10) }) { (news, tblList) ->
            if (next == 0 || news.isNotEmpty()) page = next
            // Appends to the news captured before the request started.
            state.value = FeedUiState(false, if (next == 0) news else old.news + news, tblList)
        }
    }

    fun changeLanguage(context: Context, lan: String) {
        prefs(context).edit().putString("language", lan).apply()
        // The last init's callback shows the language; reload unless it did.
        config(context) { isFeed, fallback, mode ->
            onInit(isFeed, fallback, mode)
            if (isFeed && !state.value.loading) load(0)
        }
    }

    fun loadReasons(context: Context, cb: (List<ReasonModel>) -> Unit) = call({ FeedServer.reasons }, cb)

    fun reportNews(context: Context, news: News, reasonId: Int, info: String) =
        call({ FeedServer.record(Triple(news.id, reasonId, info)) })

    fun onNewsBind(news: News) = call({ FeedServer.record("impression" to news.id) })

    fun updateVisible(list: List<News>) = call({ list.forEach { FeedServer.record("view" to it.id) } })

    fun onHide(context: Context) = prefs(context).edit().putLong("hidden", System.currentTimeMillis()).apply()

    fun resetSession(context: Context) =
        prefs(context).getLong("hidden", 0).let { it > 0 && System.currentTimeMillis() - it > 30 * 60_000 }
}
