/*
 * Runs on its own thread, five seconds after start. It fetches the haibao XML, downloads the named
 * file into external storage when the name differs from the one saved in the "haibao" preferences,
 * and then fetches the version XML. The version and download URL are handed to AppUpdater, and
 * message 6 triggers the version comparison.
 */
package com.ixrevex.maxtv2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class HaibaoDownloadTask implements Runnable {

    private final Context context;

    HaibaoDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
    	try {
			// An interrupt only cuts the wait short; the task still runs.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	String haibao =  AppUpdater.fetchXml(AppUpdater.haibaoXmlUrl);
    	SharedPreferences settings = context.getSharedPreferences("haibao", Context.MODE_PRIVATE);  
    	// Defaults to an empty string, so on first run any fetched name triggers a download.
    	String oldPicName = settings.getString("picname",""); 
    	if(haibao != null){
    		// Index 0 is the file name, which is also the stored key, and index 1 is the download
    		// URL.
    		String[] haibaoarr = haibao.split(",");
    		if(!oldPicName.equals(haibaoarr[0])){
    			SharedPreferences.Editor editor = settings.edit();
    			HttpClient client = new DefaultHttpClient();
    			HttpGet get = new HttpGet(haibaoarr[1]);
    			FileOutputStream fos = null;
    			try {
    				HttpResponse response = client.execute(get);
    				HttpEntity entity = response.getEntity();
    				InputStream is = entity.getContent();


    				if (is != null) {
    					File baseDir = Environment.getExternalStorageDirectory();
    					File file = new File(		      baseDir, haibaoarr[0]);
    					// Rejects names that resolve outside external storage, such as "../x.jpg";
    					// the IOException is caught below and the name is not saved.
    					if (!isWithinDirectory(baseDir, file)) {
    						throw new IOException("Invalid file name: " + haibaoarr[0]);
    					}

    					fos = new FileOutputStream(file);
    					byte[] buf = new byte[1024];
    					int ch = -1;
    					// Copies in 1024-byte chunks until read returns -1 at end of stream.
    					while ((ch = is.read(buf)) != -1) {
    						fos.write(buf, 0, ch);
    					}

    				}
    				fos.flush();
    				if (fos != null) 
    				{
    					fos.close();
    				}
    				// the name is kept only once its poster is stored, so a failed download is tried again
    				editor.putString("picname",haibaoarr[0]);
    				editor.commit();
    			} catch (ClientProtocolException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	// Runs whether or not the download above succeeded.
    	String versionxml = AppUpdater.fetchXml(AppUpdater.versionXmlUrl);
    	if(versionxml != null){
    		String[] versionarr = versionxml.split(",");
    		AppUpdater.latestVersion = versionarr[0];
    		AppUpdater.downloadUrl = versionarr[1];
    		// Message 6 makes compareVersion, which may show a dialog, run on updateHandler's
    		// looper instead of this worker thread.
    		AppUpdater.updateHandler.sendEmptyMessage(6);
    	}
    }

    /**
     * Appending the separator stops a sibling such as "/sdcard2/a" from matching base "/sdcard".
     * Canonical paths resolve ".." and symbolic links before comparing.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
