/*
 * Shows a splash screen for two seconds. During that time it starts the Audience Network and
 * Mobile Ads SDKs, sets up Firebase Remote Config and calls MessagingService.subscribeToTopic. It
 * then opens either the home screen or the privacy screen. Unless the stored REMOVE_ADS flag is
 * set, an AdMob interstitial is requested at start and shown at the two-second mark if it has
 * loaded, and navigation then waits for the ad's close callback. fetchRemoteConfigValue stores
 * bundled ad unit ids and a priority value through SharedPreferencesHelper, then overwrites them
 * with non-empty Remote Config values when a fetch succeeds.
 */
package com.evlera.cameraview.demo

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.evlera.cameraview.utils.NetworkUtil
import com.evlera.cameraview.utils.SharedPreferencesHelper
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.belrivio.firebase.services.MessagingService
import com.belrivio.firebase.utils.TinyDB

/**
 * Handles one launch: onCreate posts one delayed step, and both that step and the ad close
 * callback lead to startExplorerActivity, which finishes this activity.
 */
class SplashActivityKt : AppCompatActivity() {
    /**
     * Created in onCreate on the main thread, so the posted runnables run on the UI thread;
     * onDestroy removes whatever is still pending.
     */
    private lateinit var handler: Handler
    /**
     * Set to this activity at the start of onCreate; every other method reads it, so none of them
     * may run before that assignment.
     */
    private lateinit var context: Context
    /**
     * Its background, when it is an AnimatedVectorDrawable, is the splash animation that onResume
     * starts.
     */
    private lateinit var dots: AppCompatImageView

    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig

    /**
     * Assigned only in admobInterstitialAddLoad, which runs only when REMOVE_ADS is false; the
     * runnable that reads isLoaded is posted in that same branch, so it never reaches this field
     * unassigned.
     */
    private lateinit var interstitialAdAdmob: InterstitialAd

    /**
     * Each value equals its own name, which is also the preference key that fetchRemoteConfigValue
     * writes for the matching unit id.
     */
    val FB_INTERSTITIAL_EXPLORER_SUB_ACTIVITY_UNIT_ID =
        "FB_INTERSTITIAL_EXPLORER_SUB_ACTIVITY_UNIT_ID"
    val FB_INTERSTITIAL_IMAGE_POP_UP_ACTIVITY_UNIT_ID =
        "FB_INTERSTITIAL_IMAGE_POP_UP_ACTIVITY_UNIT_ID"
    val FB_INTERSTITIAL_ADD_SIGN_UNIT_ID = "FB_INTERSTITIAL_ADD_SIGN_UNIT_ID"
    val FB_INTERSTITIAL_OCR_REWARD_ACTIVITY_UNIT_ID =
        "FB_INTERSTITIAL_OCR_REWARD_ACTIVITY_UNIT_ID"
    val FB_INTERSTITIAL_SAVE_TEXT_IMAGE_ACTIVITY_UNIT_ID =
        "FB_INTERSTITIAL_SAVE_TEXT_IMAGE_ACTIVITY_UNIT_ID"
    val FB_INTERSTITIAL_BATCH_MODE_IMAGES_ACTIVITY_UNIT_ID =
        "FB_INTERSTITIAL_BATCH_MODE_IMAGES_ACTIVITY_UNIT_ID"
    val FB_INTERSTITIAL_SAVE_IMAGE_ACTIVITY_UNIT_ID =
        "FB_INTERSTITIAL_SAVE_IMAGE_ACTIVITY_UNIT_ID"
    val FB_INTERSTITIAL_QR_ACTIVITY_UNIT_ID = "FB_INTERSTITIAL_QR_ACTIVITY_UNIT_ID"


    /**
     * These keys are spelled as shown (ACTIVTY), and that exact text is used as both the
     * preference key and the Remote Config parameter name.
     */
    val FB_ADVANCED_NATIVE_EXPLORER_HOME_ACTIVTY_UNIT_ID =
        "FB_ADVANCED_NATIVE_EXPLORER_HOME_ACTIVTY_UNIT_ID"
    val FB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID =
        "FB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_kt)
        context = this
        dots = findViewById(R.id.dots)
        // Both ad SDKs are initialised only when the stored REMOVE_ADS flag is false.
        if (!TinyDB(context).getBoolean("REMOVE_ADS")) {
            AudienceNetworkAds.initialize(context)
            MobileAds.initialize(context)
        }
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // A minimum fetch interval of 0 seconds means every fetchAndActivate call goes to the
        // server instead of accepting recently cached values.
        val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(
            0
        ).build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        // The default_map values are what getString returns for keys the server does not supply.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.default_map)
        // Called before the navigation is scheduled: its local writes happen right away, while its
        // remote overrides arrive only when the fetch completes.
        fetchRemoteConfigValue()
        MessagingService.subscribeToTopic()
        handler = Handler()
        // Reads the same flag as the check above, so ads are either both initialised and
        // requested, or neither.
        if (!TinyDB(this).getBoolean("REMOVE_ADS")) {
            admobInterstitialAddLoad()
            // Two seconds after onCreate, a loaded ad is shown and navigation waits for
            // onAdClosed; otherwise navigation happens at once. An ad that finishes loading after
            // this point is not shown, because the activity has moved on.
            handler.postDelayed(Runnable {
                if (interstitialAdAdmob.isLoaded) {
                    interstitialAdAdmob.show()
                } else {
                    startExplorerActivity()
                }
            }, 2000)
        } else {
            // With ads removed, the splash simply waits two seconds before navigating.
            handler.postDelayed(Runnable { startExplorerActivity() }, 2000)
        }
    }

    /**
     * Opens ExplorerHomeActivity when getIsPrivacyFirstTime returns true and ActivityPrivacy when
     * it returns false, then closes the splash.
     */
    private fun startExplorerActivity() {
        val tinyDB = TinyDB(context)
        if (tinyDB.getIsPrivacyFirstTime(context)) {
            startActivity(Intent(context, ExplorerHomeActivity::class.java))
        } else {
            startActivity(Intent(context, ActivityPrivacy::class.java))
        }
        // Removes the splash from the back stack, so pressing Back on the next screen does not
        // return here.
        finish()
    }

    /**
     * Builds the interstitial with the unit id from string resources and starts loading it; the
     * result is read two seconds later through isLoaded.
     */
    private fun admobInterstitialAddLoad() {
        interstitialAdAdmob = InterstitialAd(this@SplashActivityKt)
        interstitialAdAdmob.adUnitId =
            context.resources.getString(R.string.ADMOB_INTERSTITIAL_AD_AFTER_SPLASH_UNIT_ID)
        // Only onAdClosed acts. A failed or slow load leaves isLoaded false, so the delayed
        // runnable takes the direct route instead.
        interstitialAdAdmob.adListener = object : AdListener() {
            override fun onAdLoaded() {}
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {}
            override fun onAdOpened() {}
            override fun onAdClicked() {}
            override fun onAdLeftApplication() {}
            override fun onAdClosed() {
                // Navigation after an ad happens here, once the user dismisses it, not in the
                // delayed runnable.
                startExplorerActivity()
            }
        }
        val adRequest = AdRequest.Builder().build()
        interstitialAdAdmob.loadAd(adRequest)
    }

    override fun onDestroy() {
        // A splash left within its 2 seconds opens no next screen and shows no ad.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the splash restarts the animation; a background of
        // any other type is left alone.
        val bkgd = dots.background
        if (bkgd is AnimatedVectorDrawable) {
            bkgd.start();
        }
    }

    // Stores the bundled ad unit ids first, then replaces them with non-empty remote values.
    fun fetchRemoteConfigValue() {
        // These writes come before the connectivity check, so an offline launch still stores a
        // complete set of bundled ids.
        SharedPreferencesHelper.getInstance().setRemoteConfigValue(
            context,
            "FB_INTERSTITIAL_EXPLORER_HOME_ACTIVITY_UNIT_ID",
            context.getString(R.string.FB_INTERSTITIAL_AD_EXPLORER_HOME_ACTIVITY_UNIT_ID)
        )
        SharedPreferencesHelper.getInstance().setRemoteConfigValue(
            context,
            "FB_INTERSTITIAL_EXPLORER_SUB_ACTIVITY_UNIT_ID",
            context.getString(R.string.FB_INTERSTITIAL_AD_EXPLORER_SUB_ACTIVITY_UNIT_ID)
        )
        SharedPreferencesHelper.getInstance().setRemoteConfigValue(
            context,
            "FB_INTERSTITIAL_IMAGE_POP_UP_ACTIVITY_UNIT_ID",
            context.getString(R.string.FB_INTERSTITIAL_AD_IMAGE_POP_UP_ACTIVITY_UNIT_ID)
        )
        SharedPreferencesHelper.getInstance().setRemoteConfigValue(
            context,
            "FB_INTERSTITIAL_ADD_SIGN_UNIT_ID",
            context.getString(R.string.FB_INTERSTITIAL_AD_ADD_SIGN_UNIT_ID)
        )
        SharedPreferencesHelper.getInstance().setRemoteConfigValue(
            context,
            "FB_INTERSTITIAL_OCR_REWARD_ACTIVITY_UNIT_ID",
            context.getString(R.string.FB_INTERSTITIAL_AD_OCR_REWARD_ACTIVITY_UNIT_ID)
        )
        SharedPreferencesHelper.getInstance().setRemoteConfigValue(
            context,
            "FB_INTERSTITIAL_SAVE_TEXT_IMAGE_ACTIVITY_UNIT_ID",
            context.getString(R.string.FB_INTERSTITIAL_AD_SAVE_TEXT_IMAGE_ACTIVITY_UNIT_ID)
        )
        SharedPreferencesHelper.getInstance().setRemoteConfigValue(
            context,
            "FB_INTERSTITIAL_BATCH_MODE_IMAGES_ACTIVITY_UNIT_ID",
            context.getString(R.string.FB_INTERSTITIAL_AD_BATCH_MODE_IMAGES_ACTIVITY_UNIT_ID)
        )
        SharedPreferencesHelper.getInstance().setRemoteConfigValue(
            context,
            "FB_INTERSTITIAL_SAVE_IMAGE_ACTIVITY_UNIT_ID",
            context.getString(R.string.FB_INTERSTITIAL_AD_SAVE_IMAGE_ACTIVITY_UNIT_ID)
        )
        SharedPreferencesHelper.getInstance().setRemoteConfigValue(
            context,
            "FB_INTERSTITIAL_QR_ACTIVITY_UNIT_ID",
            context.getString(R.string.FB_INTERSTITIAL_AD_QR_ACTIVITY_UNIT_ID)
        )
        SharedPreferencesHelper.getInstance().setRemoteConfigValue(
            context,
            "FB_ADVANCED_NATIVE_EXPLORER_HOME_ACTIVTY_UNIT_ID",
            context.getString(R.string.FB_ADVANCED_NATIVE_EXPLORER_HOME_ACTIVTY_UNIT_ID)
        )
        SharedPreferencesHelper.getInstance().setRemoteConfigValue(
            context,
            "FB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID",
            context.getString(R.string.FB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID)
        )
        // The priority starts as "facebook" on each launch and changes only if the fetch below
        // returns a non-empty value.
        SharedPreferencesHelper.getInstance()
            .setRemoteConfigValue(context, "KEY_PRIORITY", "facebook")
        // With no connection, nothing is fetched and the bundled values written above remain in
        // effect.
        if (NetworkUtil.getConnectivityStatus(context)) {
            // The completion listener is scoped to this activity, and the Tasks API removes
            // activity-scoped listeners in onStop. A fetch that completes after the splash has
            // stopped therefore stores nothing during this launch.
            mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        // getString returns the server value, or the default_map value, or an
                        // empty string when neither has the key; only a non-empty result replaces
                        // the stored id. For example, if neither holds a value, the bundled string
                        // resource stays.
                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_EXPLORER_HOME_ACTIVITY_UNIT_ID"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "FB_INTERSTITIAL_EXPLORER_HOME_ACTIVITY_UNIT_ID",
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_EXPLORER_HOME_ACTIVITY_UNIT_ID"
                                )
                            )
                        }
                        // Same rule for each key that follows: an empty result keeps what was
                        // written before the fetch.
                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_EXPLORER_SUB_ACTIVITY_UNIT_ID"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "FB_INTERSTITIAL_EXPLORER_SUB_ACTIVITY_UNIT_ID",
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_EXPLORER_SUB_ACTIVITY_UNIT_ID"
                                )
                            )
                        }

                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_IMAGE_POP_UP_ACTIVITY_UNIT_ID"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "FB_INTERSTITIAL_IMAGE_POP_UP_ACTIVITY_UNIT_ID",
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_IMAGE_POP_UP_ACTIVITY_UNIT_ID"
                                )
                            )
                        }

                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_ADD_SIGN_UNIT_ID"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "FB_INTERSTITIAL_ADD_SIGN_UNIT_ID",
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_ADD_SIGN_UNIT_ID"
                                )
                            )
                        }

                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_OCR_REWARD_ACTIVITY_UNIT_ID"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "FB_INTERSTITIAL_OCR_REWARD_ACTIVITY_UNIT_ID",
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_OCR_REWARD_ACTIVITY_UNIT_ID"
                                )
                            )
                        }

                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_SAVE_TEXT_IMAGE_ACTIVITY_UNIT_ID"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "FB_INTERSTITIAL_SAVE_TEXT_IMAGE_ACTIVITY_UNIT_ID",
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_SAVE_TEXT_IMAGE_ACTIVITY_UNIT_ID"
                                )
                            )
                        }

                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_BATCH_MODE_IMAGES_ACTIVITY_UNIT_ID"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "FB_INTERSTITIAL_BATCH_MODE_IMAGES_ACTIVITY_UNIT_ID",
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_BATCH_MODE_IMAGES_ACTIVITY_UNIT_ID"
                                )
                            )
                        }


                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_SAVE_IMAGE_ACTIVITY_UNIT_ID"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "FB_INTERSTITIAL_SAVE_IMAGE_ACTIVITY_UNIT_ID",
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_SAVE_IMAGE_ACTIVITY_UNIT_ID"
                                )
                            )
                        }

                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_QR_ACTIVITY_UNIT_ID"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "FB_INTERSTITIAL_QR_ACTIVITY_UNIT_ID",
                                mFirebaseRemoteConfig.getString(
                                    "FB_INTERSTITIAL_QR_ACTIVITY_UNIT_ID"
                                )
                            )
                        }

                        // The native ad keys follow the same non-empty check as the interstitial
                        // keys above.
                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "FB_ADVANCED_NATIVE_EXPLORER_HOME_ACTIVTY_UNIT_ID"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "FB_ADVANCED_NATIVE_EXPLORER_HOME_ACTIVTY_UNIT_ID",
                                mFirebaseRemoteConfig.getString(
                                    "FB_ADVANCED_NATIVE_EXPLORER_HOME_ACTIVTY_UNIT_ID"
                                )
                            )
                        }

                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "FB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "FB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID",
                                mFirebaseRemoteConfig.getString(
                                    "FB_ADVANCED_NATIVE_EXPLORER_SUB_ACTIVTY_UNIT_ID"
                                )
                            )
                        }

                        // For example, a server value of "admob" replaces the stored "facebook",
                        // while an empty result keeps "facebook". If the task fails, none of these
                        // branches run and every stored value stays as written before the fetch.
                        if (!TextUtils.isEmpty(
                                mFirebaseRemoteConfig.getString(
                                    "KEY_PRIORITY"
                                )
                            )
                        ) {
                            SharedPreferencesHelper.getInstance().setRemoteConfigValue(
                                context,
                                "KEY_PRIORITY",
                                mFirebaseRemoteConfig.getString(
                                    "KEY_PRIORITY"
                                )
                            )
                        }
                    }
                }
        }
    }
}
