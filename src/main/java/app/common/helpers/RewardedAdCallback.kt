/*
 * Gives the player five more hints once a rewarded ad is watched, then drops that ad and requests
 * another.
 */
package app.common.helpers

import adsdk.RewardListener
import com.sybetec.a4pics1word_guessingpuzzle.ActivityPuzzle

class RewardedAdCallback(val manager: RewardedAdManager) : RewardListener {

    companion object {
        const val HINTS_PER_AD = 5
    }

    override fun onRewarded() {
        // callback must hold an ActivityPuzzle by now, or this cast throws.
        val puzzle = manager.callback as ActivityPuzzle
        puzzle.hintsLeft += HINTS_PER_AD
        puzzle.updateHintText()
        manager.rewardedAd = null
        manager.loadRewardedAd()
    }
}
