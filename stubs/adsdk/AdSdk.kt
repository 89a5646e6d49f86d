// Stand-in for the ad SDK, which is not rebuilt here: it reaches no ad service and shows no ad.
// A load answers on the main thread a moment later, as a network ad would; the views and ads
// only record what was asked of them.
package adsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

private fun later(block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, 100)
}

class AdView(context: Context) : View(context) {
    var state = "created"

    fun destroy() { state = "destroyed" }
    fun pause() { state = "paused" }
    fun resume() { state = "resumed" }
}

interface RewardListener {
    fun onRewarded()
}

class RewardedAd {
    /** Shows the ad; the player watches it to the end and earns the reward. */
    fun show(activity: Activity, listener: RewardListener) = listener.onRewarded()

    companion object {
        fun load(onLoaded: (RewardedAd) -> Unit) = later { onLoaded(RewardedAd()) }
    }
}

class InterstitialAd {
    var shows = 0

    fun show(activity: Activity) { shows++ }

    companion object {
        fun load(onLoaded: (InterstitialAd) -> Unit) = later { onLoaded(InterstitialAd()) }
    }
}
