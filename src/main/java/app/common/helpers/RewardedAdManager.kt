package app.common.helpers

import adsdk.RewardedAd
import com.sybetec.a4pics1word_guessingpuzzle.MyGlobalApplication

class RewardedAdManager(val app: MyGlobalApplication) {

    var callback: ActivityCallback? = null
    // null until an ad has loaded, and again once it has been shown
    var rewardedAd: RewardedAd? = null

    init {
        if (app.adsEnabled) loadRewardedAd()
    }

    fun loadRewardedAd() {
        RewardedAd.load { rewardedAd = it }
    }
}
