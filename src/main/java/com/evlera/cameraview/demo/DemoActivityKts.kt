/*
 * Runs a three-slide onboarding intro and preloads an interstitial ad while the user swipes.
 * onCreate starts the ad load and builds the slides and colours. Done shows the loaded ad and sets
 * finishAfterAd, so FullScreenAdCallback, attached when the ad loads, ends the intro once the ad
 * is dismissed. Skip, or Done before any ad has loaded, ends it at once through
 * markDemoShownAndFinish.
 */
package com.evlera.cameraview.demo

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.intro.slide.custom.layout.fragment.CustomLayoutSlideFragment
import camscanner.documentscanner.pdfreader.scannertoscan.R
import com.evlera.cameraview.utils.AppPreferences
import com.evlera.cameraview.utils.MyApplication
import com.github.appintro.AppIntro
import com.github.appintro.AppIntroPageTransformerType
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import lib.vendor.services.mobile.analytics.ScreenTracker
import lib.vendor.services.mobile.analytics.ScreenViewBuilder

class DemoActivityKts : AppIntro() {
    internal var analytics: ScreenTracker? = null
    /**
     * Null until onAdLoaded runs, and set back to null when loading fails; it is internal so the
     * ad callback in this package can reach it.
     */
    internal var interstitialAd: InterstitialAd? = null
    /**
     * True only between a Done press that shows the ad and that ad's dismissal, where
     * FullScreenAdCallback reads and clears it.
     */
    internal var finishAfterAd = false

    /**
     * Loading is asynchronous, so a Done press before onAdLoaded finds interstitialAd null and
     * finishes without an ad.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(this, this.resources.getString(R.string.ADMOB_INTERSTITIAL_DEMO), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.i("TAG", loadAdError.message)
                    interstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@DemoActivityKts.interstitialAd = interstitialAd
                    Log.i("TAG", "onAdLoaded")
                    // The callback is attached on load so that dismissing the ad can finish this
                    // activity.
                    this@DemoActivityKts.interstitialAd!!.setFullScreenContentCallback(FullScreenAdCallback(this@DemoActivityKts))
                }
            })
    }

    /**
     * Saves "is_demo_shown" as true before closing. When the launching intent carried a "splash"
     * extra, it opens SubscriptionActivity and passes the extra on.
     */
    private fun markDemoShownAndFinish() {
        AppPreferences.getInstance().putBoolean(this, "is_demo_shown", true)
        if (intent != null && intent.hasExtra("splash")) {
            startActivity(Intent(this, SubscriptionActivity::class.java).putExtra("splash", "splash"))
        }
        finish()
    }

    /**
     * Public route to the private finish logic, called from FullScreenAdCallback after the ad is
     * dismissed.
     */
    fun finishDemoAfterAd() {
        markDemoShownAndFinish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws ClassCastException unless the app's Application class is MyApplication.
        val application = application as MyApplication
        analytics = application.getTracker()

        loadInterstitialAd()

        addSlide(
            CustomLayoutSlideFragment.newInstance(
                R.layout.swipe_custom_layout, "helping_scr_one"
            )
        )
        addSlide(
            CustomLayoutSlideFragment.newInstance(
                R.layout.swipe_custom_layout, "helping_scr_two"
            )
        )
        addSlide(
            CustomLayoutSlideFragment.newInstance(
                R.layout.swipe_custom_layout, "helping_scr_three"
            )
        )

        setColorDoneText(
            ContextCompat.getColor(
                this,
                R.color.DarkText
            )
        )
        setColorSkipButton(
            ContextCompat.getColor(
                this,
                R.color.DarkText
            )
        )
        setNextArrowColor(
            ContextCompat.getColor(
                this,
                R.color.DarkText
            )
        )
        setBarColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )

        setIndicatorColor(
            ContextCompat.getColor(
                this,
                R.color.DarkText
            ),
            ContextCompat.getColor(
                this,
                R.color.lightText
            )
        )
        setTransformer(AppIntroPageTransformerType.Zoom)
        setImmersiveMode()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        // The flag is set before show so the dismissal callback knows to end the intro.
        finishAfterAd = true
        if (interstitialAd != null) {
            interstitialAd!!.show(this@DemoActivityKts)
        } else {
            finishAfterAd = false  // Reset flag
            markDemoShownAndFinish()
        }    }

    override fun onResume() {
        super.onResume()
        // The screen view is sent on every resume, including a return from the full-screen ad.
        if (analytics != null) {
            analytics!!.setScreenName("Activity==> DemoActivity")
            analytics!!.send(ScreenViewBuilder().build())
        }
    }

    /**
     * Skip never shows the ad, even if one has loaded.
     */
    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        markDemoShownAndFinish()
    }
}
