/*
 * Passes interstitial ad events back to DemoActivityKts. It ends the intro when the ad is
 * dismissed while the activity's finishAfterAd flag is set.
 */
package com.evlera.cameraview.demo

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenAdCallback(private val activity:DemoActivityKts): FullScreenContentCallback(){

    override fun onAdDismissedFullScreenContent() {
        Log.d("TAG", "The ad was dismissed.")
        // The flag is cleared before finishing, so a second dismissal event does not finish the
        // activity again.
        if(activity.finishAfterAd){
            activity.finishAfterAd = false
            activity.finishDemoAfterAd()
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // Called when fullscreen content failed to show.
        super.onAdFailedToShowFullScreenContent(adError)
    }

    override fun onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
        Log.d("TAG", "The ad was shown.")
    }
}
