/*
 * Process-wide state shared by the screens: the preferences and one editor, the ad and sound
 * switches, the count toward the next interstitial, and both ad helpers. onCreate must run before
 * any lateinit field is read. adsEnabled starts true, so the helpers begin loading ads as onCreate
 * builds them.
 */
package com.sybetec.a4pics1word_guessingpuzzle

import android.app.Application
import android.content.SharedPreferences
import android.util.Log

import app.common.helpers.InterstitialHelper
import app.common.helpers.RewardedAdManager

class MyGlobalApplication : Application() {

    lateinit var prefs: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    var adsEnabled = true
    var soundEnabled = true
    // Levels solved since the last interstitial ad
    var adLevelCounter = 0
    lateinit var rewardedAdManager: RewardedAdManager
    lateinit var interstitialHelper: InterstitialHelper

    override fun onCreate() {
        super.onCreate()
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE)
        editor = prefs.edit()
        rewardedAdManager = RewardedAdManager(this)
        interstitialHelper = InterstitialHelper(this)
    }

    fun logEvent(name: String, category: String, value: Int) {
        // Writes one info line under the tag Analytics, fields joined by spaces: ("Completed_1",
        // "Level", 1) gives "Completed_1 Level 1".
        Log.i("Analytics", name + " " + category + " " + value)
    }
}
