/*
 * Shared static state and steps for the app's self-update. checkUpdate starts a HaibaoDownloadTask
 * thread when a network is present, or posts 10 to the UI handler when it is not. That task fills
 * latestVersion and downloadUrl, then sends 6 to updateHandler, which runs compareVersion. If the
 * remote version is newer, an alert is shown. Confirming creates progressDialog and starts
 * FileDownloader. requestInstall then sends 7, which closes the dialog and launches the package
 * installer. checkUpdate must run first because every other step reads appContext.
 */
package com.ixrevex.maxtv2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.InputSource;

public class AppUpdater {

    /**
     * Fetched by HaibaoDownloadTask through fetchXml, as is haibaoXmlUrl below.
     */
    static String  versionXmlUrl = "http://down.vendor.example/upload/maxTV/versionduiwai.xml";
	
	static String haibaoXmlUrl = "http://down.vendor.example/upload/maxTV/haibao.xml";


    /**
     * Written on the HaibaoDownloadTask thread before it sends message 6, and read by
     * compareVersion and showUpdateDialog on updateHandler's thread.
     */
    static String latestVersion;

    private static String currentVersion;



    private static String packageName = "com.ixrevex.maxtv2";

    static String apkFileName = "MaxTV.apk";

    /**
     * Set only by checkUpdate; dialogs, resources and the install intent all use it.
     */
    static Context appContext;

    static String downloadUrl;

    /**
     * Created by UpdateConfirmListener, shown in startDownload and cancelled by UpdateHandler on
     * message 7.
     */
    static ProgressDialog progressDialog;

    /**
     * Created with Handler's no-argument constructor, so it is bound to the looper of the thread
     * that first loads this class.
     */
    static Handler updateHandler = new UpdateHandler();

    public static void checkUpdate(Context context) {
        appContext = context;
        if (NetworkUtil.getNetworkType(context) != NetworkType.NONE) {
        	new Thread(new HaibaoDownloadTask(context)).start();
        } else {
            MainActivity.uiHandler.obtainMessage(10).sendToTarget();
        }
    }

 
    
    /**
     * Returns an empty string when the package isn't found, which makes compareVersion hit a
     * NumberFormatException and show nothing.
     */
    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pkManager = context.getPackageManager();
            PackageInfo packageInfo = pkManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
    /**
     * Returns the "version,path" string built by VersionXmlParser, or null on any failure. A
     * malformed URL leaves url2 null, so openStream throws, the exception is caught and null comes
     * back.
     */
    static String fetchXml(String url){
    	URL url2 = null;
        try {
            url2 = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        String string = null;
        try {
            InputSource is = new InputSource(url2.openStream());
            is.setEncoding("UTF-8");
            string = VersionXmlParser.parseVersionXml(is);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }

    /**
     * progressDialog must already exist; UpdateConfirmListener creates it just before calling
     * this.
     */
    static void startDownload(String url) {
        progressDialog.show();
        FileDownloader downloader = new FileDownloader(url);
        downloader.start();
    }

  /**
   * Compares the first three dot-separated parts as numbers, most significant first. For example,
   * latest 1.10.0 against current 1.9.5 gives equal majors and then 10 > 9, so the dialog shows. A
   * plain string comparison would have ranked 1.10.0 lower. Equal or older versions, and remote
   * versions with fewer than three parts, show nothing.
   */
  static void compareVersion() {
          currentVersion = getVersionName(appContext);
          try {
              if (latestVersion != null) {
                  String[] v2 = latestVersion.split("\\.");
                  String[] v1 = currentVersion.split("\\.");

                  if (latestVersion != null && v2.length >= 3) {
                      if (Integer.parseInt(v2[0]) > Integer.parseInt(v1[0])) {
                          showUpdateDialog();
                      } else if (Integer.parseInt(v2[0]) == Integer.parseInt(v1[0])) {
                          if (Integer.parseInt(v2[1]) > Integer.parseInt(v1[1])) {
                              showUpdateDialog();
                          } else if (Integer.parseInt(v2[1]) == Integer.parseInt(v1[1])) {
                              if (Integer.parseInt(v2[2]) > Integer.parseInt(v1[2])) {
                                  showUpdateDialog();
                              }
                          }
                      }
                  }
              }
          } catch (NumberFormatException e) {
              Log.e("AutoUpdateApp", "compareVersion exit due to NumberFormatException");
              e.printStackTrace();
          }
  }

    private static void showUpdateDialog() {
        String currentVersion = getVersionName(appContext);
        StringBuffer sb = new StringBuffer();
        sb.append(appContext.getResources().getString(R.string.current_version)).append(currentVersion);
        sb.append("\n" + appContext.getResources().getString(R.string.new_version)).append(latestVersion);
        sb.append("\n" + appContext.getResources().getString(R.string.upgrade));
        // Message 2 goes to the UI handler before the dialog is built.
        MainActivity.uiHandler.obtainMessage(2).sendToTarget();
        AlertDialog dialog = new AlertDialog.Builder(appContext)
                .setTitle(appContext.getResources().getString(R.string.upgrade_tip))
                .setMessage(sb.toString())
                .setPositiveButton(appContext.getResources().getString(R.string.update), new UpdateConfirmListener())
                .setNegativeButton(appContext.getResources().getString(R.string.miss_update), new UpdateCancelListener())
                .create();
        // The system alert window type lets the dialog appear from a non-activity context; it
        // requires the system alert window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

     /**
      * The APK must already be stored as apkFileName in the app's private files directory, which
      * getFileStreamPath resolves.
      */
     static void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(appContext.getFileStreamPath(apkFileName)), "application/vnd.android.package-archive");
        appContext.startActivity(intent);
    }

     /**
      * Routes the install through updateHandler so it can be called from a download thread and
      * still run on the handler's looper.
      */
     static void requestInstall() {
        updateHandler.sendEmptyMessage(7);
    }
}
