/*
 * Downloads a file over HTTP on its own thread using the Apache HttpClient and writes it under
 * AppUpdater.apkFileName in the app's files directory. It makes the file readable by all, then
 * asks AppUpdater to start the install. On a protocol or I/O error the stack trace is printed and
 * no install is requested.
 */
package com.ixrevex.maxtv2;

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

class FileDownloader extends Thread{
	private final String url;
	
	FileDownloader(String url){
		super();
		this.url = url;
	}
	
    public void run(){
            HttpClient httpclient = new DefaultHttpClient();  
            HttpGet request = new HttpGet(this.url);
            try {
                    HttpResponse httpresponse = httpclient.execute(request);
                    HttpEntity httpentity = httpresponse.getEntity();

                    httpentity.getContentLength();

                    InputStream inputstream = null;
                    FileOutputStream fileoutputstream = null;
                    inputstream = httpentity.getContent();

                    if (inputstream != null) {
                            // in the app's own folder, where no other app can replace it; the installer may read it
                            File file = AppUpdater.appContext.getFileStreamPath(AppUpdater.apkFileName);
                            fileoutputstream = new FileOutputStream(file);
                            // setReadable(true, false) drops the owner-only restriction so another
                            // process can read the file.
                            file.setReadable(true, false);
                            byte[] buffer = new byte[1024];
                            int len1 = 0;
                            // Copies in 1024-byte chunks until read returns -1 at end of stream.
                            while ((len1 = inputstream.read(buffer)) != -1) {
                            	fileoutputstream.write(buffer, 0, len1);
                            }
                    }

                    fileoutputstream.flush();

                    if (fileoutputstream != null)
                            fileoutputstream.close();
                    // Runs only after the stream is written and closed, so the installer sees the
                    // complete file.
                    AppUpdater.requestInstall();
            } catch (ClientProtocolException e) {
            		e.printStackTrace();
            } catch (IOException e) {
            		e.printStackTrace();
            }
    }
}
