package com.welrovan.smart.android.news.model

data class ReasonModel(val id: Int, val name: String)
