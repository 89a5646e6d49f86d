package app.common.helpers

import adsdk.AdView
import android.app.Activity
import android.content.Context

/** Holds the square ad shown in the exit dialog; with ads off there is none. */
class AdManager(val activity: Activity, val adsEnabled: Boolean) {

    val context: Context = activity
    val adView: AdView? = if (adsEnabled) AdView(activity) else null
}
