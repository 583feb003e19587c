/*
 * Uploads every file left in the ping-back directory to a fixed URL, handling one intent at a time
 * on the IntentService worker thread. Each file is deleted only when the post returns a non-null
 * response, so files that fail stay for the next run.
 */
package viva.reader.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

import viva.reader.network.NetworkUtil;
import viva.reader.util.FileUtil;

public class PingBackService extends IntentService {
	private static final String SERVICE_NAME = "ping-back";
	
	
	public PingBackService(){
		super(SERVICE_NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File pingDir = FileUtil.instance().getPingBackDir();
		if (pingDir != null && pingDir.exists() && pingDir.isDirectory()) {
			File[] files = pingDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (commitFile(file)) {
						file.delete();
					}
				}
			}
		}
	}
	
	/**
	 * A null result from NetworkUtil.postFile counts as a failed upload, and any other string
	 * counts as success.
	 */
	private boolean commitFile(File file) {
		String result = postPingBackFile(file);
		return result != null;
	}
	
	private static final String PING_BACK_URL = "http://pingback.example/log/interface/ping_back.jsp";
	public static String postPingBackFile(File file) {
		return NetworkUtil.postFile(PING_BACK_URL, file);
	}

}
