/*
 * Runs on its own thread to download an installer package from a URL into a fixed file in the
 * public download directory. When the file exists afterwards, it opens the system package
 * installer on it. Every step runs inside run(), so the caller only has to start the thread, and
 * IO errors are logged rather than thrown.
 */
package viva.reader.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDownloadTask extends Thread {

	private String url;
	private Context context;
	
	public UpdateDownloadTask(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	public void run() {
		File tempFile = null;
		File result = null;
		String localpath = "/download";
		String localname = "/viva.apk";
		// Every download overwrites the same viva.apk file in the public download directory.
		String apkPath = Environment.getExternalStoragePublicDirectory(localpath) + localname;
		try {
			if(url.contains("http://")){
			    URL myFileUrl = new URL(this.url);
			    tempFile = new File(apkPath);
			    FileOutputStream output = new FileOutputStream(tempFile);
			    HttpURLConnection conn = null;
			    InputStream is = null;
			    try {
			        conn = (HttpURLConnection) myFileUrl.openConnection();
			        is = conn.getInputStream();
			        // Copies the response in 1024-byte chunks until read returns -1 at end of
			        // stream.
			        byte[] buffer = new byte[1024];
			        int len = 0;
			        while ((len = is.read(buffer)) != -1) {
			            output.write(buffer, 0, len);
			        }
			    } finally {
			        // The nested finally blocks close the file, then the input stream, then the
			        // connection, so each is released even if an earlier close throws.
			        try {
			            output.close();
			        } finally {
			            try {
			                if (is != null) {
			                    is.close();
			                }
			            } finally {
			                if (conn != null) {
			                    conn.disconnect();
			                }
			            }
			        }
			    }
			}
			// result can only come from tempFile, so it is non-null exactly when a download was
			// attempted.
			if(result == null){
				result = tempFile;
			}
		    if(result != null && result.exists()){
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		    	// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as
		    	// an application context.
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromFile(new File(apkPath));
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		} catch (IOException e) {
		    // Any IO failure, including a failed connection, is logged and skips the install step.
		    e.printStackTrace();
		}
		super.run();
	}

}
