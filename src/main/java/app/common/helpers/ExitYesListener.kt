/*
 * Exit-dialog button listener that finishes the activity, whatever dialog or button is passed.
 */
package app.common.helpers

import android.app.Activity
import android.content.DialogInterface

/** Closes the activity. */
class ExitYesListener(val activity: Activity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.finish()
    }
}
