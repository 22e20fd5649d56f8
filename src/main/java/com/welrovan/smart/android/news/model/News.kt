/*
 * Plain value types: a feed item and a report reason.
 */
package com.welrovan.smart.android.news.model

data class News(val id: String, val title: String, val source: String, val url: String)

data class ReasonModel(val id: Int, val name: String)
