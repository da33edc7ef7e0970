/*
 * Skips the update: the click does nothing and the dialog closes itself.
 */
package com.ixrevex.maxtv2;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
}
