/*
 * Requests one interstitial at creation when ads are on; interstitialAd stays null until it
 * arrives.
 */
package app.common.helpers

import adsdk.InterstitialAd
import com.sybetec.a4pics1word_guessingpuzzle.MyGlobalApplication

class InterstitialHelper(val app: MyGlobalApplication) {

    var interstitialAd: InterstitialAd? = null

    init {
        if (app.adsEnabled) InterstitialAd.load { interstitialAd = it }
    }
}
