/*
 * Runs one level of a picture word puzzle: a level image is cut into four quarters that are shown
 * out of order, and the player spells the answer by tapping ten letter tiles into a row of answer
 * slots. loadLevel builds each level from two parallel string arrays, one of image names and one
 * of answers. onClick handles every tap and shares cursorIndex, filledCount and the slot tags with
 * loadLevel. A full row is compared with the answer: a match saves the level as done, plays
 * effects, may show an interstitial ad and schedules the next step, while a mismatch plays a wrong
 * sound. Hints are stored in preferences, and once they are spent a hint tap tries to show a
 * rewarded ad instead.
 */
package com.sybetec.a4pics1word_guessingpuzzle

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import app.common.helpers.ActivityCallback
import app.common.helpers.AdListener
import app.common.helpers.AdManager
import app.common.helpers.BannerAdHolder
import app.common.helpers.ExitNoListener
import app.common.helpers.ExitYesListener
import app.common.helpers.NextLevelRunnable
import app.common.helpers.RewardedAdCallback
import app.common.helpers.SoundPlayer

import java.util.Collections
import java.util.Random

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * The activity is its own click listener for every button and tile. It also registers itself as
 * the rewarded ad callback in onCreate.
 */
class ActivityPuzzle : AppCompatActivity(), View.OnClickListener, ActivityCallback, AdListener {

    lateinit var levelText: TextView
    lateinit var pic1View: ImageView
    lateinit var pic2View: ImageView
    lateinit var pic3View: ImageView
    lateinit var pic4View: ImageView
    /**
     * These are the ten letter tiles. Each tag holds the tile's uppercase letter, set in
     * loadLevel.
     */
    lateinit var choiceViews: Array<ImageView>

    lateinit var answerContainer: LinearLayout
    /**
     * This array is rebuilt for each level with one slot per answer letter. A slot's tag is "?"
     * while it is empty and holds the placed letter once filled.
     */
    lateinit var answerViews: Array<ImageView>

    lateinit var skipButton: TextView
    lateinit var hintButton: TextView
    lateinit var deleteButton: ImageView
    lateinit var confettiView: KonfettiView

    lateinit var imageNames: Array<String>
    /**
     * Answers are read by the same index as imageNames, so the two resource arrays must stay in
     * step.
     */
    lateinit var answers: Array<String>
    lateinit var soundPlayer: SoundPlayer
    lateinit var adManager: AdManager
    lateinit var app: MyGlobalApplication
    var bannerHolder: BannerAdHolder? = null
    lateinit var bannerContainer: LinearLayout

    var screenWidth = 0
    var screenHeight = 0
    var imageSize = 0
    var levelIndex = 0
    /**
     * Holds the index of the slot filled or cleared most recently, or -1 before any slot is used.
     * Both the letter and the delete branches of onClick move it.
     */
    var cursorIndex = -1
    var filledCount = 0
    /**
     * This counter is only incremented here and reset in loadLevel.
     */
    var wrongCount = 0
    var answerLength = 0
    /**
     * Taps are ignored while this is false. That covers the 200 ms before the first level loads
     * and the time after a solved level.
     */
    var ready = false
    /**
     * Set once a hint is used on the current level, so a second hint tap on the same level costs
     * nothing.
     */
    var hintActive = false
    var hintsLeft = 25

    /**
     * A permutation of the piece indices 0 to 3. Entry k says which quarter is shown in picture
     * view k.
     */
    val answerOrder = ArrayList<Int>()
    /**
     * The four quarters of the current image, in reading order: top left, top right, bottom left,
     * bottom right.
     */
    val imagePieces = ArrayList<Bitmap>()

    /**
     * Indexed by letter offset, so 0 is the A tile and 25 is the Z tile. The order must match the
     * alphabet.
     */
    val buttonDrawables = intArrayOf(
        R.drawable.btn_a_selector,
        R.drawable.btn_b_selector,
        R.drawable.btn_c_selector,
        R.drawable.btn_d_selector,
        R.drawable.btn_e_selector,
        R.drawable.btn_f_selector,
        R.drawable.btn_g_selector,
        R.drawable.btn_h_selector,
        R.drawable.btn_i_selector,
        R.drawable.btn_j_selector,
        R.drawable.btn_k_selector,
        R.drawable.btn_l_selector,
        R.drawable.btn_m_selector,
        R.drawable.btn_n_selector,
        R.drawable.btn_o_selector,
        R.drawable.btn_p_selector,
        R.drawable.btn_q_selector,
        R.drawable.btn_r_selector,
        R.drawable.btn_s_selector,
        R.drawable.btn_t_selector,
        R.drawable.btn_u_selector,
        R.drawable.btn_v_selector,
        R.drawable.btn_w_selector,
        R.drawable.btn_x_selector,
        R.drawable.btn_y_selector,
        R.drawable.btn_z_selector
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        app = applicationContext as MyGlobalApplication

        // Starts at the level passed by the caller, or at the first level when no extra is given.
        levelIndex = intent.getIntExtra("LEVELNUMBER", 0)
        // Reads the stored hint count. updateHintText writes it back under the same key.
        hintsLeft = app.prefs.getInt("HINT", 25)

        val displayMetrics = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        // Up to ten answer slots fit across the screen.
        imageSize = screenWidth / 10

        bannerContainer = findViewById<LinearLayout>(R.id.linearLayoutBannerAds)
        answerContainer = findViewById<LinearLayout>(R.id.linearlayout4Pic1Word)

        levelText = findViewById<TextView>(R.id.txtLevel)
        pic1View = findViewById<ImageView>(R.id.imgPic1)
        pic2View = findViewById<ImageView>(R.id.imgPic2)
        pic3View = findViewById<ImageView>(R.id.imgPic3)
        pic4View = findViewById<ImageView>(R.id.imgPic4)
        skipButton = findViewById<TextView>(R.id.txtSkip)
        hintButton = findViewById<TextView>(R.id.txtHint)
        deleteButton = findViewById<ImageView>(R.id.imgDelete)
        confettiView = findViewById(R.id.kvAnimation)

        choiceViews = arrayOf(
            findViewById<ImageView>(R.id.imgMissing1),
            findViewById<ImageView>(R.id.imgMissing2),
            findViewById<ImageView>(R.id.imgMissing3),
            findViewById<ImageView>(R.id.imgMissing4),
            findViewById<ImageView>(R.id.imgMissing5),
            findViewById<ImageView>(R.id.imgMissing6),
            findViewById<ImageView>(R.id.imgMissing7),
            findViewById<ImageView>(R.id.imgMissing8),
            findViewById<ImageView>(R.id.imgMissing9),
            findViewById<ImageView>(R.id.imgMissing10)
        )

        imageNames = getResources().getStringArray(R.array.strImg1)
        answers = getResources().getStringArray(R.array.strAns)

        skipButton.setOnClickListener(this)
        hintButton.setOnClickListener(this)
        deleteButton.setOnClickListener(this)
        updateHintText()

        // All ten tiles go to onClick, which tells them apart by view id.
        choiceViews[0].setOnClickListener(this)
        choiceViews[1].setOnClickListener(this)
        choiceViews[2].setOnClickListener(this)
        choiceViews[3].setOnClickListener(this)
        choiceViews[4].setOnClickListener(this)
        choiceViews[5].setOnClickListener(this)
        choiceViews[6].setOnClickListener(this)
        choiceViews[7].setOnClickListener(this)
        choiceViews[8].setOnClickListener(this)
        choiceViews[9].setOnClickListener(this)

        soundPlayer = SoundPlayer(this)

        // Rewarded ad events come back to this activity. onDestroy clears the registration.
        app.rewardedAdManager.callback = this

        adManager = AdManager(this, app.adsEnabled)

        // Without ads bannerHolder stays null, which is why the lifecycle methods check it before
        // use.
        if (app.adsEnabled) {
            bannerHolder = BannerAdHolder(this)
            bannerContainer.addView(bannerHolder!!.adView)
        }

        // Delays the first level by 200 ms. ready stays false until loadLevel finishes.
        Handler().postDelayed({ loadLevel() }, 200)
    }

    /**
     * Resets all per-level state and rebuilds the pictures, answer slots and letter tiles. It is
     * called at startup, on skip, and for each new level.
     */
    fun loadLevel() {
        hintActive = false
        answerOrder.clear()
        imagePieces.clear()
        answerOrder.add(0)
        answerOrder.add(1)
        answerOrder.add(2)
        answerOrder.add(3)

        // Past the last level, play wraps around to the first.
        if (levelIndex >= answers.size) levelIndex = 0

        levelText.text = getString(R.string.str_level) + (levelIndex + 1)
        filledCount = 0
        wrongCount = 0
        cursorIndex = -1

        // The level image is split into four square quarters
        val resId = getResources().getIdentifier(imageNames[levelIndex], "drawable", getPackageName())
        val original = BitmapFactory.decodeResource(getResources(), resId)
        // Each piece is a square whose side is half the image width. The source must therefore be
        // at least as tall as it is wide; for a 600 by 600 image each piece is 300 by 300.
        val halfWidth = original.width / 2
        imagePieces.add(Bitmap.createBitmap(original, 0, 0, halfWidth, halfWidth))
        imagePieces.add(Bitmap.createBitmap(original, halfWidth, 0, halfWidth, halfWidth))
        imagePieces.add(Bitmap.createBitmap(original, 0, halfWidth, halfWidth, halfWidth))
        imagePieces.add(Bitmap.createBitmap(original, halfWidth, halfWidth, halfWidth, halfWidth))

        // Reshuffles until the order differs from 0,1,2,3, so the quarters are never first shown
        // in their true arrangement.
        while (answerOrder[0] == 0 && answerOrder[1] == 1 && answerOrder[2] == 2 && answerOrder[3] == 3) {
            Collections.shuffle(answerOrder)
        }

        pic1View.setImageBitmap(imagePieces[answerOrder[0]])
        pic2View.setImageBitmap(imagePieces[answerOrder[1]])
        pic3View.setImageBitmap(imagePieces[answerOrder[2]])
        pic4View.setImageBitmap(imagePieces[answerOrder[3]])

        answerLength = answers[levelIndex].length
        // Creates fresh slot views on every load. The old ones are dropped by removeAllViews
        // below.
        answerViews = Array(answerLength) { ImageView(this@ActivityPuzzle) }
        answerContainer.removeAllViews()
        for (k in 0 until answerLength) {
            answerViews[k].layoutParams = LinearLayout.LayoutParams(imageSize, imageSize)
            answerViews[k].setImageResource(R.drawable.imgblankfill)
            answerViews[k].scaleType = ImageView.ScaleType.FIT_CENTER
            answerViews[k].tag = "?"
            answerContainer.addView(answerViews[k])
        }

        val missingIndices = ArrayList<Int>()
        for (k in 0 until answerLength) {
            // Maps each uppercase answer letter to an index from 0 to 25 by its character code.
            // For example, "CAT" gives 2, 0, 19. Repeated letters are kept, so every occurrence
            // gets its own tile.
            missingIndices.add(answers[levelIndex][k].code - 65)
        }
        // Fills up to ten tiles with random letters that are not already present. With "CAT",
        // seven further distinct letters are added.
        while (missingIndices.size < 10) {
            val r = Random().nextInt(26)
            if (!missingIndices.contains(r)) missingIndices.add(r)
        }
        // Shuffles the tiles so the answer letters are not in the first positions.
        Collections.shuffle(missingIndices)
        for (k in 0 until 10) {
            choiceViews[k].setImageResource(buttonDrawables[missingIndices[k]])
            // The tag turns the index back into its uppercase letter. Later steps compare against
            // it and place it in the slots.
            choiceViews[k].tag = (missingIndices[k] + 65).toChar().toString()
            choiceViews[k].visibility = View.VISIBLE
        }
        ready = true
    }

    override fun onClick(view: View) {
        if (!ready) return

        if (view.getId() == R.id.txtSkip) {
            app.logEvent("SkipBtn", "Skip", 1)
            // Skipping moves to the next level without saving the current one as done.
            levelIndex++
            loadLevel()
        } else if (view.getId() == R.id.txtHint) {
            app.logEvent("HintBtn", "Hint", 1)
            // A repeated hint on the same level returns early while hints remain. With none left,
            // the tap goes on to the rewarded ad path below.
            if (hintActive) {
                if (hintsLeft > 0) return
            }
            if (hintsLeft <= 0) {
                val rewardedManager = app.rewardedAdManager
                if (rewardedManager.app.adsEnabled) {
                    val rewardedAd = rewardedManager.rewardedAd
                    if (rewardedAd != null) {
                        // Shows the loaded rewarded ad. If none is loaded, the player sees a toast
                        // and a new load is requested.
                        rewardedAd.show(this, RewardedAdCallback(rewardedManager))
                    } else {
                        Toast.makeText(this, "The rewarded ad isn't ready now, please try again.", Toast.LENGTH_SHORT).show()
                        rewardedManager.loadRewardedAd()
                    }
                }
            } else {
                hintActive = true
                // The hint puts the quarters back in their true order.
                pic1View.setImageBitmap(imagePieces[0])
                pic2View.setImageBitmap(imagePieces[1])
                pic3View.setImageBitmap(imagePieces[2])
                pic4View.setImageBitmap(imagePieces[3])
                for (ch in choiceViews) {
                    val letter = ch.tag.toString()
                    // Hides every tile whose letter is not in the answer. For "CAT", a tile tagged
                    // R becomes invisible while C, A and T stay.
                    if (!answers[levelIndex].contains(letter)) ch.visibility = View.INVISIBLE
                }
                // Spends one hint. updateHintText then stores the new count and refreshes the
                // label.
                hintsLeft--
                updateHintText()
            }
        } else if (view.getId() == R.id.imgDelete) {
            app.logEvent("DeleteBtn", "Delete", 1)
            // Search backwards from the cursor for the last filled answer slot
            var idx = cursorIndex
            // Walks left from the cursor to the nearest filled slot, with MAX_VALUE marking that
            // none was found. For example, with slots 0 to 2 filled and the cursor at 2, slot 2 is
            // cleared and the cursor drops to 1, so the next letter goes back into slot 2.
            while (true) {
                if (idx < 0) {
                    idx = Integer.MAX_VALUE
                    break
                }
                if (!answerViews[idx].tag.toString().equals("?", ignoreCase = true)) break
                idx--
            }
            if (idx != Integer.MAX_VALUE) {
                answerViews[idx].setImageResource(R.drawable.imgblankfill)
                answerViews[idx].tag = "?"
                cursorIndex = idx
                filledCount--
                cursorIndex--
                if (cursorIndex < 0) cursorIndex = -1
            } else {
                cursorIndex = -1
            }
        } else if (view.getId() == R.id.imgMissing1 || view.getId() == R.id.imgMissing2 ||
            view.getId() == R.id.imgMissing3 || view.getId() == R.id.imgMissing4 ||
            view.getId() == R.id.imgMissing5 || view.getId() == R.id.imgMissing6 ||
            view.getId() == R.id.imgMissing7 || view.getId() == R.id.imgMissing8 ||
            view.getId() == R.id.imgMissing9 || view.getId() == R.id.imgMissing10
        ) {
            val letter = view.tag.toString()
            // Starts the search one slot past the cursor. It then scans right for the first empty
            // slot, which fills gaps left by delete.
            cursorIndex++

            var nextEmpty = Integer.MAX_VALUE
            var j = cursorIndex
            while (j < answerLength) {
                if (answerViews[j].tag.toString().equals("?", ignoreCase = true)) {
                    nextEmpty = j
                    break
                }
                j++
            }
            cursorIndex = nextEmpty

            // A full row ignores the tap and parks the cursor on the last slot.
            if (cursorIndex == Integer.MAX_VALUE) {
                cursorIndex = answerLength - 1
                return
            }

            var drawableRes = 0
            // Picks the pressed-look image for the placed letter. Tags are uppercase, so they are
            // lowercased first.
            when (letter.lowercase()) {
                "a" -> drawableRes = R.drawable.btn_a_click
                "b" -> drawableRes = R.drawable.btn_b_click
                "c" -> drawableRes = R.drawable.btn_c_click
                "d" -> drawableRes = R.drawable.btn_d_click
                "e" -> drawableRes = R.drawable.btn_e_click
                "f" -> drawableRes = R.drawable.btn_f_click
                "g" -> drawableRes = R.drawable.btn_g_click
                "h" -> drawableRes = R.drawable.btn_h_click
                "i" -> drawableRes = R.drawable.btn_i_click
                "j" -> drawableRes = R.drawable.btn_j_click
                "k" -> drawableRes = R.drawable.btn_k_click
                "l" -> drawableRes = R.drawable.btn_l_click
                "m" -> drawableRes = R.drawable.btn_m_click
                "n" -> drawableRes = R.drawable.btn_n_click
                "o" -> drawableRes = R.drawable.btn_o_click
                "p" -> drawableRes = R.drawable.btn_p_click
                "q" -> drawableRes = R.drawable.btn_q_click
                "r" -> drawableRes = R.drawable.btn_r_click
                "s" -> drawableRes = R.drawable.btn_s_click
                "t" -> drawableRes = R.drawable.btn_t_click
                "u" -> drawableRes = R.drawable.btn_u_click
                "v" -> drawableRes = R.drawable.btn_v_click
                "w" -> drawableRes = R.drawable.btn_w_click
                "x" -> drawableRes = R.drawable.btn_x_click
                "y" -> drawableRes = R.drawable.btn_y_click
                "z" -> drawableRes = R.drawable.btn_z_click
            }
            answerViews[cursorIndex].setImageResource(drawableRes)
            answerViews[cursorIndex].tag = letter
            filledCount++

            if (filledCount == answerLength) {
                // Joins the slot tags in order and compares them with the answer, ignoring case.
                var assembled = ""
                for (av in answerViews) {
                    assembled += av.tag.toString()
                }
                if (assembled.equals(answers[levelIndex], ignoreCase = true)) {
                    app.logEvent("Completed_" + (levelIndex + 1), "Level", 1)

                    // Show an interstitial ad every fifth completed level
                    val interstitialHelper = app.interstitialHelper
                    val helperApp = interstitialHelper.app
                    // The counter on the application is only incremented when ads are enabled,
                    // because && short-circuits. For example, a count of 4 becomes 5, the ad is
                    // shown if loaded, and the count resets to 0 even when no ad was available.
                    if (helperApp.adsEnabled && ++helperApp.adLevelCounter >= 5) {
                        val interstitialAd = interstitialHelper.interstitialAd
                        if (interstitialAd != null) {
                            interstitialAd.show(this)
                        }
                        interstitialHelper.app.adLevelCounter = 0
                    }

                    // Blocks further taps until the next level is set up.
                    ready = false

                    if (soundPlayer.app.soundEnabled) {
                        // Releases the previous player before creating a new one. Any exception,
                        // including a missing earlier player, is caught and ignored, so completion
                        // handling carries on.
                        try {
                            soundPlayer.allDonePlayer!!.release()
                            val player = MediaPlayer.create(soundPlayer.context, R.raw.alldone)
                            soundPlayer.allDonePlayer = player
                            player.start()
                        } catch (e: Exception) {
                        }
                    }

                    // Streams confetti from just above the view's top edge, spread across its full
                    // width, for two seconds.
                    confettiView.build()
                        .addColors(Color.GREEN, Color.YELLOW, Color.RED, Color.BLUE)
                        .setDirection(0.0, 359.0)
                        .setSpeed(1f, 5f)
                        .setFadeOutEnabled(true)
                        .setTimeToLive(1000L)
                        .addShapes(Shape.Square, Shape.Circle)
                        .addSizes(Size(20, 5f))
                        .setPosition(-50f, confettiView.width + 50f, -50f, -50f)
                        .streamFor(200, 2000L)

                    // Posts the follow-up step one second later, while the confetti is still
                    // running.
                    Handler().postDelayed(NextLevelRunnable(this), 1000)
                    val editor = app.editor
                    // The key uses the zero-based index of the solved level, because it is written
                    // before levelIndex is incremented.
                    editor.putBoolean("LEVEL" + levelIndex.toString(), true).apply()
                    levelIndex++
                } else {
                    // A wrong answer leaves the slots filled, so letters must be deleted before
                    // another try.
                    wrongCount++
                    if (soundPlayer.app.soundEnabled) {
                        try {
                            soundPlayer.wrongPlayer!!.release()
                            val player = MediaPlayer.create(soundPlayer.context, R.raw.wrong)
                            soundPlayer.wrongPlayer = player
                            player.start()
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves hintsLeft on every call, so the count survives restarts. The label shows the count, or
     * a free hints text once none remain.
     */
    fun updateHintText() {
        val editor = app.editor
        editor.putInt("HINT", hintsLeft).apply()
        if (hintsLeft > 0) {
            hintButton.text = "Hint(" + hintsLeft.toString() + ")"
        } else {
            hintButton.setText(R.string.freehints)
        }
    }

    override fun onBackPressed() {
        // Builds a confirm-exit dialog that embeds the ad manager's square ad view.
        val manager = adManager
        val message = getString(R.string.exitConfirm)
        val noText = getString(R.string.exitConfirmNo)
        val yesText = getString(R.string.exitConfirmYes)
        val squareAd = manager.adView
        if (squareAd != null) squareAd.resume()

        val dialogView = manager.activity.layoutInflater.inflate(R.layout.square_banner, null)
        val builder = AlertDialog.Builder(manager.context)
        builder.setView(dialogView)
        // The dialog cannot be cancelled, so it only closes through its buttons.
        builder.setCancelable(false)
        val adContainer = dialogView.findViewById<LinearLayout>(R.id.linearLayoutBannerAds)
        val titleView = dialogView.findViewById<TextView>(R.id.txtTitle)
        titleView.text = message
        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        // A button is added only when its label text is non-empty.
        if (noText.isNotEmpty()) {
            builder.setNegativeButton(noText, ExitNoListener(this))
        }
        if (yesText.isNotEmpty()) {
            builder.setPositiveButton(yesText, ExitYesListener(this))
        }
        // Android allows a view only one parent, so the ad view is detached from its earlier
        // container before it is added here.
        if (manager.adsEnabled) {
            // The ad view may still be attached to a previous dialog
            if (manager.adView!!.parent != null) {
                (manager.adView!!.parent as ViewGroup).removeAllViews()
            }
            adContainer.addView(manager.adView!!)
        }
        builder.create().show()
    }

    /**
     * Each ad view present is passed the lifecycle call, both the banner and the dialog ad. On
     * destroy the sound players are released and the rewarded ad manager lets go of this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (bannerHolder != null) bannerHolder!!.adView.destroy()
        if (adManager.adView != null) adManager.adView!!.destroy()
        // Clears the callback only if it still points to this activity, so any other registered
        // callback is left in place.
        if (app.rewardedAdManager.callback === this) app.rewardedAdManager.callback = null
        soundPlayer.allDonePlayer?.release()
        soundPlayer.wrongPlayer?.release()
    }

    /**
     * Pauses any ad views that exist, along with the activity.
     */
    override fun onPause() {
        super.onPause()
        if (bannerHolder != null) bannerHolder!!.adView.pause()
        if (adManager.adView != null) adManager.adView!!.pause()
    }

    /**
     * Resumes any ad views that exist, matching onPause.
     */
    override fun onResume() {
        super.onResume()
        if (bannerHolder != null) bannerHolder!!.adView.resume()
        if (adManager.adView != null) adManager.adView!!.resume()
    }
}
