package viva.reader.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import viva.reader.db.DAOFactory;
import viva.reader.magazine.Zine;
import viva.reader.magazine.newmag.NewZine;
import viva.reader.magazine.oldmag.HttpVMagReader;
import viva.reader.magazine.oldmag.OldZine;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;

/**
 * Downloads magazines one after another: every entry of the package (see
 * Zine.getEntries) is copied from its url into the download folder, which
 * VPlayerActivity.invokeLocal then reads. Entries already there are kept, so a stopped or failed
 * download resumes. Each change of a download is stored and sent as a local "download_action"
 * broadcast carrying it as "download".
 */
public class DownloadService extends Service implements Runnable {
	private static final String TAG = "DownloadService";
	private static final String EXTRA_CMD = "cmd";
	private static final String EXTRA_MAGAZINE = "magazine";
	private static final String EXTRA_MAG_ID = "mag_id";
	private static final String EXTRA_TYPE = "type";
	private static final int CMD_START = 1;
	private static final int CMD_STOP = 2;

	/**
	 * A download waiting; one with no download yet (started by id) is looked up first.
	 */
	private static class Job {
		String magId;
		Download download;
		int type;
	}

	private final LinkedList<Job> mQueue = new LinkedList<Job>();
	private Download mCurrent;
	private String mCurrentId;
	private volatile boolean mStopCurrent;
	private volatile boolean mDestroyed;
	private Thread mWorker;

	public static void startDownload(Context context, MagazineItem magazineItem) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(EXTRA_CMD, CMD_START);
		intent.putExtra(EXTRA_MAGAZINE, magazineItem);
		context.startService(intent);
	}

	/**
	 * Downloads the issue with this id; type is how it was started (see Download.getDownType).
	 */
	public static void startDownload(Context context, String magId, int type) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(EXTRA_CMD, CMD_START);
		intent.putExtra(EXTRA_MAG_ID, magId);
		intent.putExtra(EXTRA_TYPE, type);
		context.startService(intent);
	}

	public static void stopDownload(Context context, String magId) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(EXTRA_CMD, CMD_STOP);
		intent.putExtra(EXTRA_MAG_ID, magId);
		context.startService(intent);
	}

	/**
	 * Ends the service; running and waiting downloads are stopped and can be resumed later.
	 */
	public static void stopService(Context context) {
		context.stopService(new Intent(context, DownloadService.class));
	}

	/**
	 * Folder a magazine is downloaded into; kept apart from the reading cache of online issues.
	 */
	public static File getDownloadDir(String magId) {
		return new File(FileUtil.instance().getVmagDir(), "download" + File.separator + magId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.getIntExtra(EXTRA_CMD, 0) == CMD_STOP) {
				stop(intent.getStringExtra(EXTRA_MAG_ID));
			} else {
				MagazineItem item = (MagazineItem) intent.getSerializableExtra(EXTRA_MAGAZINE);
				String magId = item != null ? item.getId() : intent.getStringExtra(EXTRA_MAG_ID);
				enqueue(magId, item, intent.getIntExtra(EXTRA_TYPE, 0));
			}
		}
		return START_NOT_STICKY;
	}

	private synchronized void enqueue(String magId, MagazineItem item, int type) {
		if (magId == null || magId.equals(mCurrentId)) {
			return;
		}
		for (Job waiting : mQueue) {
			if (magId.equals(waiting.magId)) {
				return;
			}
		}
		Download download = DAOFactory.getDownloadDAO().getDownload(magId);
		if (download != null && download.getStatus() == Download.STATUS_DONE) {
			send(download);
			return;
		}
		if (download == null && item != null) {
			download = newDownload(item, type);
		}
		if (download != null) {
			download.setStatus(Download.STATUS_WAITING);
			DAOFactory.getDownloadDAO().postUpdateDownload(download);
			send(download);
		}
		Job job = new Job();
		job.magId = magId;
		job.download = download;
		job.type = type;
		mQueue.add(job);
		if (mWorker == null) {
			mWorker = new Thread(this, TAG);
			mWorker.start();
		}
	}

	private Download newDownload(MagazineItem item, int type) {
		Download download = new Download(item);
		download.setDownType(type);
		download.setDestMagUri(getDownloadDir(item.getId()).getAbsolutePath());
		DAOFactory.getDownloadDAO().addDownload(download);
		return download;
	}

	private synchronized void stop(String magId) {
		if (magId == null) {
			return;
		}
		if (magId.equals(mCurrentId)) {
			mStopCurrent = true;
			return;
		}
		for (Job waiting : mQueue) {
			if (magId.equals(waiting.magId)) {
				mQueue.remove(waiting);
				if (waiting.download != null) {
					finish(waiting.download, Download.STATUS_STOPPED);
				}
				return;
			}
		}
	}

	private synchronized Job next() {
		Job next = mQueue.poll();
		if (next == null || mDestroyed) {
			mWorker = null;
			mCurrent = null;
			mCurrentId = null;
			if (!mDestroyed) {
				stopSelf();
			}
			return null;
		}
		mStopCurrent = false;
		mCurrent = next.download;
		mCurrentId = next.magId;
		return next;
	}

	@Override
	public void run() {
		Job next;
		while ((next = next()) != null) {
			Download download = next.download;
			if (download == null) {
				Result<MagazineItem> result = new HttpHelper().getMagDetail(next.magId, null);
				if (result == null || result.getCode() != 0 || result.getData() == null) {
					Log.d(TAG, "no magazine " + next.magId);
					continue;
				}
				if (mStopCurrent) {
					continue;
				}
				download = newDownload(result.getData(), next.type);
				synchronized (this) {
					mCurrent = download;
				}
			}
			download(download);
		}
	}

	private void download(Download download) {
		MagazineItem item = download.getMagItem();
		File dest = new File(download.getDestMagUri());
		download.setStatus(Download.STATUS_DOWNLOADING);
		send(download);
		try {
			HttpVMagReader reader = new HttpVMagReader(item.getUrl());
			Zine zine = item.getVmagtype() == 2 ? new NewZine(reader, dest, null) : new OldZine(reader, dest, null);
			zine.onInit();
			List<String> entries = zine.getEntries();
			download.setFilesize(entries.size());
			for (int i = 0; i < entries.size(); i++) {
				if (mStopCurrent || mDestroyed) {
					finish(download, Download.STATUS_STOPPED);
					return;
				}
				File file = new File(dest, entries.get(i));
				if (!file.isFile()) {
					byte[] data = reader.read(entries.get(i));
					if (!FileUtil.saveFile(file, data, 0, data.length)) {
						throw new IOException("cannot write " + file);
					}
				}
				download.setDownloadSize(i + 1);
				send(download);
			}
			download.setFinishTime(System.currentTimeMillis());
			finish(download, Download.STATUS_DONE);
		} catch (Exception e) {
			Log.w(TAG, e);
			finish(download, Download.STATUS_FAILED);
		}
	}

	private void finish(Download download, int status) {
		download.setStatus(status);
		DAOFactory.getDownloadDAO().postUpdateDownload(download);
		send(download);
	}

	private void send(Download download) {
		Intent intent = new Intent("download_action");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("download", download);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * The running download stops at its next entry and the waiting ones are marked stopped.
	 */
	@Override
	public void onDestroy() {
		synchronized (this) {
			mDestroyed = true;
			for (Job waiting : mQueue) {
				if (waiting.download != null) {
					finish(waiting.download, Download.STATUS_STOPPED);
				}
			}
			mQueue.clear();
		}
		super.onDestroy();
	}
}
