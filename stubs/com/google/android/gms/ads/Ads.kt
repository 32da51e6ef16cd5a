// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that no
// registry here serves and that is not rebuilt: it lets the app's ad calls run and shows no ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(adRequest: AdRequest) {}
    fun resume() {}
    fun pause() {}
    fun destroy() {}
}
