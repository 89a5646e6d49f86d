package app.common.helpers

import android.content.Context
import android.media.MediaPlayer
import com.sybetec.a4pics1word_guessingpuzzle.MyGlobalApplication
import com.sybetec.a4pics1word_guessingpuzzle.R

/** The success and wrong-word sounds; the activity releases and replaces a player on each use,
 * and releases both when it is destroyed. */
class SoundPlayer(val context: Context) {

    val app = context.getApplicationContext() as MyGlobalApplication
    var allDonePlayer: MediaPlayer? = MediaPlayer.create(context, R.raw.alldone)
    var wrongPlayer: MediaPlayer? = MediaPlayer.create(context, R.raw.wrong)
}
