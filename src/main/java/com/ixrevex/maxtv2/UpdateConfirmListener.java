/*
 * Confirms the update. It builds a spinner ProgressDialog and stores it in AppUpdater before
 * startDownload shows it, because startDownload and UpdateHandler's message 7 both expect the
 * dialog to exist.
 */
package com.ixrevex.maxtv2;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener  {
	@Override
    public void onClick(DialogInterface dialog, int which) {
        AppUpdater.progressDialog = new ProgressDialog(AppUpdater.appContext);
        AppUpdater.progressDialog.setTitle(AppUpdater.appContext.getResources().getString(R.string.downloading));
        AppUpdater.progressDialog.setMessage(AppUpdater.appContext.getResources().getString(R.string.waiting));
        AppUpdater.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        AppUpdater.startDownload(AppUpdater.downloadUrl);
    }
}
