/*
 * Caches one remote video as a file on external storage. setMediaPath fixes the local file name
 * from the MD5 of the URL's last path segment, and it must run before getLocalPath or saveVideo.
 * saveVideo starts a background thread that reads the remote length, records it through
 * ImageUtils, presizes the local file and splits it into three byte ranges, each fetched by a
 * DownloadRunnable with a Range request and written at its own offset. getLocalPath returns the
 * file only when its size is within 5% of the recorded remote length. mIsDownloading and
 * mDownloadThreads are shared between the starting thread and the range workers.
 */
package com.solnorix.manager;

import android.content.Context;
import android.os.Environment;

import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.MD5;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频缓存管理器
 */

public class VideoCacheManager {

    /**
     * Absolute path of the cache file; set only by setMediaPath, from a non-empty path.
     */
    private String mLocalPath;
    private String mMediaPath;

    /**
     * Remote size from Content-Length: 0 until the download thread sets it, and -1 when the server
     * sends no length.
     */
    private long mMediaLength = 0;

    /**
     * One map per range worker, indexed by worker id, with keys begin, end and finished; each
     * worker adds the bytes it writes to finished in its own entry.
     */
    private List<HashMap<String, Integer>> mDownloadThreads;
    private File mFile;
    private URL mUrl;

    private Context mContext;

    public VideoCacheManager() {

    }

    /**
     * Used for saving and reading the remote length; saveVideo skips saving it when this is null.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public void setMediaPath(String path) {
        mMediaPath = path;

        if (!StringUtils.getInstance().isNullOrEmpty(mMediaPath)) {
            int lastSlashIndex = mMediaPath.lastIndexOf("/");
            String mTag = mMediaPath.substring(lastSlashIndex + 1);
            String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            mLocalPath = mPath + MD5.encode(mTag);
        }
    }

    /**
     * Returns the cache path when external storage exists and the file size is close to the length
     * recorded for this URL, else null; mLocalPath is used as is, so setMediaPath must have given
     * it a value.
     */
    public String getLocalPath() {
        if (!Utils.isExistSDCard()) {
            return null;
        }
        File mFile = new File(mLocalPath);
        if (mFile.exists()) {
            long localLength = mFile.length();
            long length = ImageUtils.getADLength(mContext, mMediaPath);
            //本地文件与远程长度相差不足5%即视为已缓存
            if (length != 0 && localLength != 0 && length < localLength + Math.round(length * 0.05)) {
                return mLocalPath;
            }
        }
        return null;
    }

    /**
     * Starts one background download; it returns at once with no external storage, an empty media
     * path, or while mIsDownloading is set.
     */
    public void saveVideo() {
        if (!Utils.isExistSDCard()) {
            return;
        }
        if (StringUtils.getInstance().isNullOrEmpty(mMediaPath)) {
            return;
        }
        if (mIsDownloading) {
            return;
        }
        mIsDownloading = true;
        // A fresh list for each run, so worker ids 0 to 2 index the entries added below in order.
        mDownloadThreads = new ArrayList<>();

        if (mDownloadThreads.size() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mUrl = new URL(mMediaPath.toString());
                        HttpURLConnection mConn = (HttpURLConnection) mUrl.openConnection();
                        mConn.setRequestMethod("GET");
                        mConn.setConnectTimeout(5 * 1000);
                        mConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");
                        // Both values come from Content-Length, which is -1 without the header;
                        // the length is saved before the negative check, so even -1 is recorded.
                        mMediaLength = mConn.getContentLength();
                        int fileSize = mConn.getContentLength();
                        if (mContext != null) {
                            ImageUtils.saveADLength(mContext, mMediaLength, mMediaPath);
                        }
                        if (mMediaLength < 0) {
                            return;
                        }
                        mFile = new File(mLocalPath);
                        boolean status = false;
                        if (!mFile.exists()) {
                            status = false;
                        } else {
                            long localLength = mFile.length();
                            long length = mMediaLength;
                            // Same 5% rule as getLocalPath but against the fresh remote length; a
                            // file that already passes ends the run with no range requests.
                            if (localLength != 0 && length < localLength + Math.round(mMediaLength * 0.05)) {
                                status = true;
                            }
                        }
                        if (status) {
                            return;
                        }
                        // Presizing to the full length lets each worker seek to its own offset and
                        // write without growing the file.
                        RandomAccessFile randOut = new RandomAccessFile(mFile, "rw");
                        randOut.setLength(fileSize);
                        randOut.close();
                        int MAXTHREAD = 3;
                        // Example: fileSize 10,000,000 gives size 3,333,333 and ranges 0-3333332,
                        // 3333333-6666665 and 6666666-10000000; the last range takes the remainder
                        // left by integer division.
                        int size = fileSize / MAXTHREAD;
                        for (int i = 0; i < MAXTHREAD; i++) {
                            int begin = i * size;
                            int end = (i + 1) * size - 1;
                            if (i == MAXTHREAD - 1) {
                                end = fileSize;
                            }

                            // The entry is added before its worker starts, so the worker's get(id)
                            // finds it.
                            HashMap<String, Integer> map = new HashMap<>();
                            map.put("begin", begin);
                            map.put("end", end);
                            map.put("finished", 0);
                            mDownloadThreads.add(map);
                            new Thread(new DownloadRunnable(i, begin, end, mFile, mUrl)).start();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            for (int i = 0; i < mDownloadThreads.size(); i++) {
                HashMap<String, Integer> map = mDownloadThreads.get(i);
                int begin = map.get("begin");
                int end = map.get("end");
                int finished = map.get("finished");
                new Thread(new DownloadRunnable(i, begin + finished, end, mFile, mUrl)).start();
            }
        }
    }

    /**
     * Fetches one byte range with an HTTP Range header and writes it into the shared file starting
     * at begin.
     */
    class DownloadRunnable implements Runnable {

        private File file;
        private int id;
        private int begin;
        private int end;
        private URL url;

        public DownloadRunnable(int id, int begin, int end, File file, URL url) {
            this.file = file;
            this.id = id;
            this.begin = begin;
            this.end = end;
            this.url = url;
        }

        @Override
        public void run() {
            InputStream is = null;
            RandomAccessFile raf = null;
            try {
                // A range whose begin is past its end makes no request.
                if (begin > end) {
                    return;
                }
                HttpURLConnection mConn = (HttpURLConnection) url.openConnection();
                mConn.setRequestMethod("GET");
                mConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");
                mConn.setRequestProperty("Range", "bytes=" + begin + "-" + end);
                is = mConn.getInputStream();
                // A 1 MB buffer per worker, so three workers hold 3 MB at once.
                byte[] buf = new byte[1024 * 1024];
                int len = 0;
                raf = new RandomAccessFile(file, "rw");
                // Writing from begin keeps each range's bytes at their own offsets in the presized
                // file.
                raf.seek(begin);
                HashMap<String, Integer> map = mDownloadThreads.get(id);
                // The loop ends at end of stream or once mIsDownloading is false, leaving finished
                // at the bytes written so far.
                while ((len = is.read(buf)) != -1 && mIsDownloading) {
                    raf.write(buf, 0, len);
                    map.put("finished", (map.get("finished") + len));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set by saveVideo before its thread starts and read by every worker on each pass of its read
     * loop.
     */
    private boolean mIsDownloading = false;
}
