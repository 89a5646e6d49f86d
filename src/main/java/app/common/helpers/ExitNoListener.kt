package app.common.helpers

import android.app.Activity
import android.content.DialogInterface

/** Closes the exit dialog; the game stays open. */
class ExitNoListener(val activity: Activity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
