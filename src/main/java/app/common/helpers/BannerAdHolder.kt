/*
 * Owns one banner AdView, created at once for the given activity.
 */
package app.common.helpers

import adsdk.AdView
import android.app.Activity

class BannerAdHolder(activity: Activity) {

    val adView = AdView(activity)
}
