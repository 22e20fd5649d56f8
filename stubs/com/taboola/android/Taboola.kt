// Stand-in for the Taboola SDK, an ad service: it keeps the publisher info it is given.
package com.taboola.android

class TBLPublisherInfo(val publisherName: String)

object Taboola {
    var publisherInfo: TBLPublisherInfo? = null

    fun init(info: TBLPublisherInfo) {
        publisherInfo = info
    }
}
