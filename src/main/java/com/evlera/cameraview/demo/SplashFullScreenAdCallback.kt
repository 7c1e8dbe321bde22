package com.evlera.cameraview.demo

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Forwards full-screen ad events to the splash so it can continue after the ad.
 */
class SplashFullScreenAdCallback(private val activity: SplashActivity) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        Log.d("TAG", "Ad was dismissed.")
        // Resumes navigation from the splash screen.
        activity.continueToNext()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        Log.d("TAG", "Ad failed to show.")
        // Drops the reference so a failed ad is not reused, and goes on without it.
        activity.interstitialAd = null
        activity.continueToNext()
    }

    override fun onAdShowedFullScreenContent() {
        Log.d("TAG", "Ad showed fullscreen content.")
    }


}
