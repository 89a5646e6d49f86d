/*
 * Runnable that calls loadLevel on the given puzzle screen when run.
 */
package app.common.helpers

import com.sybetec.a4pics1word_guessingpuzzle.ActivityPuzzle

class NextLevelRunnable(val activity: ActivityPuzzle) : Runnable {

    override fun run() {
        activity.loadLevel()
    }
}
