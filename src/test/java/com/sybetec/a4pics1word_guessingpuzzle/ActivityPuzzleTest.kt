/*
 * Robolectric tests that drive the puzzle screen through its views and check the results on
 * screen, in the shared preferences, in the log and on the ad stub objects. start() idles the main
 * looper 200 ms, so the first level and the ad loads, which the stub answers 100 ms after each
 * request, are in place. Delays inside the game are stepped with idle, so timing assertions hold
 * to the millisecond.
 */
package com.sybetec.a4pics1word_guessingpuzzle

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivityPuzzleTest {

    /**
     * A getter, so each use reads the application Robolectric built for the current test.
     */
    val app get() = RuntimeEnvironment.getApplication() as MyGlobalApplication

    @Before
    fun playableSounds() {
        // Gives every media source a 100 ms duration and no preparation delay, so the activity's
        // sound players can be created and start playing.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    /**
     * Runs main-looper tasks that fall due within ms while advancing the clock; idle(0) runs only
     * what is already due.
     */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun start(): ActivityPuzzle {
        val activity = Robolectric.buildActivity(ActivityPuzzle::class.java).setup().get()
        idle(200)
        return activity
    }

    fun tap(activity: ActivityPuzzle, letters: String) {
        for (letter in letters) {
            // Clicks the first visible choice showing each letter in turn, skipping hidden ones; a
            // letter with no such view throws NoSuchElementException.
            activity.choiceViews.first { it.tag == letter.toString() && it.visibility == View.VISIBLE }.performClick()
        }
    }

    /**
     * Reads the slots left to right, with ? for an empty one, e.g. RE? after tapping R and E.
     */
    fun slots(activity: ActivityPuzzle) = activity.answerViews.joinToString("") { it.tag.toString() }

    fun shown(view: ImageView) = (view.drawable as BitmapDrawable).bitmap

    @Test
    fun startShowsLevelOne() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(ActivityPuzzle::class.java.name, launcher.component!!.className)
        val activity = start()
        assertEquals("Level 1", activity.levelText.text.toString())
        // The four pictures start shuffled, and the first picture view shows the piece that order
        // puts first.
        assertNotEquals(listOf(0, 1, 2, 3), activity.answerOrder)
        assertSame(activity.imagePieces[activity.answerOrder[0]], shown(activity.pic1View))
        // Level 1's answer RED has three letters, so three slots, each a tenth of the screen wide:
        // 48 px on a 480 px screen.
        assertEquals(3, activity.answerContainer.childCount)
        for (slot in activity.answerViews) {
            assertEquals("?", slot.tag)
            assertEquals(View.VISIBLE, slot.visibility)
            assertEquals(activity.screenWidth / 10, slot.layoutParams.width)
        }
        assertTrue(activity.imageSize > 0)
        val letters = activity.choiceViews.map { it.tag.toString() }
        assertEquals(10, letters.size)
        assertTrue(letters.containsAll(listOf("R", "E", "D")))
        // A fresh install starts with 25 hints, shown on the button and stored under HINT.
        assertEquals("Hint(25)", activity.hintButton.text.toString())
        assertEquals(25, app.prefs.getInt("HINT", 0))
    }

    @Test
    fun tapsBeforeTheLevelHasLoadedAreIgnored() {
        // No idle after setup, so the skip tap arrives before the level has loaded.
        val activity = Robolectric.buildActivity(ActivityPuzzle::class.java).setup().get()
        activity.skipButton.performClick()
        idle(200)
        // Still level 1 after the wait, so the early skip was dropped rather than queued.
        assertEquals("Level 1", activity.levelText.text.toString())
    }

    @Test
    fun lettersFillTheSlotsFromTheLeft() {
        val activity = start()
        tap(activity, "RE")
        assertEquals("RE?", slots(activity))
    }

    @Test
    fun deleteClearsTheLastFilledSlot() {
        val activity = start()
        // Delete with every slot empty changes nothing.
        activity.deleteButton.performClick()
        assertEquals("???", slots(activity))
        tap(activity, "RE")
        activity.deleteButton.performClick()
        assertEquals("R??", slots(activity))
        // D goes into the slot that delete freed.
        tap(activity, "D")
        assertEquals("RD?", slots(activity))
    }

    @Test
    fun solvingStoresTheLevelAndLoadsTheNextOneASecondLater() {
        val activity = start()
        tap(activity, "RED")
        // Level 1 is stored under a zero-based key.
        assertTrue(app.prefs.getBoolean("LEVEL0", false))
        assertTrue(activity.confettiView.isActive())
        assertTrue(activity.soundPlayer.allDonePlayer!!.isPlaying)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "Completed_1 Level 1" })
        // A skip during the wait after solving is ignored; level 2 appears exactly 1000 ms after
        // the solve.
        activity.skipButton.performClick()
        idle(999)
        assertEquals("Level 1", activity.levelText.text.toString())
        idle(1)
        assertEquals("Level 2", activity.levelText.text.toString())
        assertEquals("?????", slots(activity))
    }

    @Test
    fun aWrongWordKeepsTheSlotsAndPlaysTheWrongSoundWhenSoundIsOn() {
        val activity = start()
        tap(activity, "DER")
        val wrongPlayer = activity.soundPlayer.wrongPlayer!!
        assertTrue(wrongPlayer.isPlaying)
        // With every slot full a further letter is not placed, and the wrong word does not end the
        // level.
        tap(activity, "R")
        assertEquals("DER", slots(activity))
        assertEquals("Level 1", activity.levelText.text.toString())

        // With sound off a wrong word must leave the player object untouched; the test takes that
        // as proof nothing was played.
        app.soundEnabled = false
        activity.deleteButton.performClick()
        tap(activity, "R")
        assertSame(wrongPlayer, activity.soundPlayer.wrongPlayer)
    }

    @Test
    fun skipWrapsAfterTheLastLevel() {
        val activity = start()
        // Skip moves on at once, with no delay, and wraps from level 3 back to level 1.
        for (level in listOf("Level 2", "Level 3", "Level 1")) {
            activity.skipButton.performClick()
            assertEquals(level, activity.levelText.text.toString())
        }
    }

    @Test
    fun hintSolvesThePicturesAndHidesOtherLettersOncePerLevel() {
        val activity = start()
        // One hint puts the pictures back in their unshuffled order and hides every letter not in
        // the answer.
        activity.hintButton.performClick()
        assertSame(activity.imagePieces[0], shown(activity.pic1View))
        assertSame(activity.imagePieces[3], shown(activity.pic4View))
        for (choice in activity.choiceViews) {
            val inAnswer = "RED".contains(choice.tag.toString())
            assertEquals(inAnswer, choice.visibility == View.VISIBLE)
        }
        // A second press on the same level costs nothing: two presses take the count from 25 to
        // 24, shown and stored.
        activity.hintButton.performClick()
        assertEquals("Hint(24)", activity.hintButton.text.toString())
        assertEquals(24, app.prefs.getInt("HINT", 0))
    }

    @Test
    fun withNoHintsLeftARewardedAdGivesMore() {
        // Written after the application has started and before the activity starts, so this run
        // begins with one hint.
        app.editor.putInt("HINT", 1).apply()
        val activity = start()
        activity.hintButton.performClick()
        assertEquals("Free Hints", activity.hintButton.text.toString())
        val ad = app.rewardedAdManager.rewardedAd
        // The stub ad rewards at once: 0 + HINTS_PER_AD (5) = 5 hints, shown and stored.
        activity.hintButton.performClick()
        assertEquals("Hint(5)", activity.hintButton.text.toString())
        assertEquals(5, app.prefs.getInt("HINT", 0))
        // The spent ad is dropped and a new one requested; the stub delivers it 100 ms later.
        idle(100)
        val next = app.rewardedAdManager.rewardedAd
        assertTrue(next != null && next !== ad)
    }

    @Test
    fun withNoRewardedAdLoadedThePlayerIsToldAndOneIsRequested() {
        app.editor.putInt("HINT", 0).apply()
        val activity = start()
        // Drops the ad that start() let arrive, so the press finds none.
        app.rewardedAdManager.rewardedAd = null
        activity.hintButton.performClick()
        assertEquals("The rewarded ad isn't ready now, please try again.", ShadowToast.getTextOfLatestToast())
        idle(100)
        assertTrue(app.rewardedAdManager.rewardedAd != null)
    }

    @Test
    fun everyFifthSolvedLevelShowsTheInterstitial() {
        val activity = start()
        val interstitial = app.interstitialHelper.interstitialAd!!
        // Three levels already solved since the last interstitial: RED makes four, GREEN the
        // fifth.
        app.adLevelCounter = 3
        tap(activity, "RED")
        // No interstitial on the fourth; the wait lets level 2 load.
        idle(1000)
        assertEquals(0, interstitial.shows)
        tap(activity, "GREEN")
        // The fifth solve shows it at once, before any idle, and resets the counter.
        assertEquals(1, interstitial.shows)
        assertEquals(0, app.adLevelCounter)
    }

    @Test
    fun backAsksBeforeLeavingWithTheSquareAdInside() {
        val activity = start()
        val squareAd = activity.adManager.adView!!
        // Back opens a dialog that cannot be cancelled, with the square ad placed in its ad
        // container.
        activity.onBackPressed()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(shadowOf(dialog).isCancelable())
        assertSame(dialog.findViewById(R.id.linearLayoutBannerAds), squareAd.parent)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle(0)
        assertFalse(dialog.isShowing())
        assertFalse(activity.isFinishing())

        activity.onBackPressed()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The second dialog receives the same square ad object.
        assertSame(dialog.findViewById(R.id.linearLayoutBannerAds), squareAd.parent)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
        assertTrue(activity.isFinishing())
    }

    @Test
    fun adsAreResumedPausedAndDestroyedWithTheScreen() {
        // setup() runs create, start and resume, so both ads start resumed.
        val controller = Robolectric.buildActivity(ActivityPuzzle::class.java).setup()
        val activity = controller.get()
        val ads = listOf(activity.bannerHolder!!.adView, activity.adManager.adView!!)
        assertSame(ads[0], activity.bannerContainer.getChildAt(0))
        assertEquals(listOf("resumed", "resumed"), ads.map { it.state })
        controller.pause()
        assertEquals(listOf("paused", "paused"), ads.map { it.state })
        controller.stop().destroy()
        assertEquals(listOf("destroyed", "destroyed"), ads.map { it.state })
    }

    @Test
    fun withAdsOffThereIsNoBannerNorSquareAd() {
        // Switched off after the application has started, yet the screen built next must show
        // neither ad and leave the dialog's ad container empty.
        app.adsEnabled = false
        val activity = start()
        assertEquals(0, activity.bannerContainer.childCount)
        assertNull(activity.adManager.adView)
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(0, dialog.findViewById<LinearLayout>(R.id.linearLayoutBannerAds)!!.childCount)
    }
}
