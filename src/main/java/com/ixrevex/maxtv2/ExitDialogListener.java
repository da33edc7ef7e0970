/*
 * A dialog button handler that dismisses the dialog and finishes the activity it was built with,
 * whatever the which value is.
 */
package com.ixrevex.maxtv2;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
