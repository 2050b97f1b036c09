// Stand-in for Google's mobile ads (not served by any registry reached here), under its real
// package names, with only the members the app calls. There is no ad server: every load reports
// a failure to its listener.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

class LoadAdError(val code: Int, val message: String)

class AdSize(val width: Int, val height: Int)

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class AdView(context: Context) : View(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
        @JvmName("putAdListener") set

    fun setAdListener(listener: AdListener?) {
        adListener = listener
    }
    private var adSize: AdSize? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(noAdServer()) }
    }

    /** A destroyed view drops its listener, so no load result reaches a closed screen. */
    fun destroy() {
        adListener = null
    }
}

internal fun noAdServer() = LoadAdError(3, "No ad server")
