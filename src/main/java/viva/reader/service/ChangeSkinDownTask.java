/*
 * Downloads a skin archive over HTTP into a file named AndroidSkin.zip under the given folder,
 * then unpacks it into the skin folder on external storage. doInBackground runs the download, and
 * onPostExecute then starts the nested ZipExtractorTask. That task reads the fixed path
 * sdCardRoot/lifetime/AndroidSkin.zip, so the two steps meet only when the caller passes
 * sdCardRoot + "/lifetime" as the output folder, as ChangeSkinService does. After unpacking, the
 * extractor stops ChangeSkinService, turns the skin flag on if every image that
 * ChangeSkinService.getPic checks is present, and deletes the archive.
 */
package viva.reader.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;

public class ChangeSkinDownTask extends AsyncTask<Void, Integer, Long> {
    private final String TAG = "ChangeSkinDownTask";
    /**
     * Target of the download; it stays null when the URL is malformed, because the constructor
     * sets it only after the URL parses.
     */
    private File mFile;
    private URL mUrl;
    private ProgressReportingOutputStream mOutputStream;
    private Context mContext;
    String fileName = "AndroidSkin.zip";
    String sdCardRoot;
    public ChangeSkinDownTask(String url, String out, Context context) {
        // Read once here and reused by doZipExtractorWork and by the extractor's cleanup, so both
        // use the same storage root.
        sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        mContext = context;
        try {
            mUrl = new URL(url);
            mFile = new File(out, fileName);
            Log.d(TAG, "out=" + out + ", name=" + fileName
                      + ",mUrl.getFile()=" + mUrl.getFile());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Long doInBackground(Void... params) {
        return download();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        // Extraction starts whatever download returned. That may be 0 for a non-200 reply, 0 for
        // an archive already on disk with a matching size, or a partial count, so an archive kept
        // from an earlier run is unpacked again.
        doZipExtractorWork();
    }

    private long download() {
        URLConnection connection = null;
        int bytesCopied = 0;
        try {
            connection = mUrl.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            // getResponseCode sends the request; any status but 200 returns 0 with no file
            // written.
            int responseCode = httpConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "getResponseCode" + httpConnection.getResponseCode());
                return 0;
            }
            int length = connection.getContentLength();
            // Skips the transfer when a file of the reported size is already on disk, for example
            // a 52,000-byte file against a Content-Length of 52000. The reported length is -1 when
            // the server sends none, and that never equals an existing file's length.
            if (mFile.exists() && length == mFile.length()) {
                 Log.d(TAG, "file " + mFile.getName() + " already exits!!");
                 return 0;
            }
            // Opening a FileOutputStream truncates an older archive of a different size before the
            // copy refills it.
            mOutputStream = new ProgressReportingOutputStream(mFile);
            bytesCopied = copy(connection.getInputStream(), mOutputStream);
            // A mismatch is logged only when the server declared a size; the partial file is kept
            // and extraction still follows.
            if (bytesCopied != length && length != -1) {
                Log.e(TAG, "Download incomplete bytesCopied=" + bytesCopied
                           +", length" + length);
            }
            mOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        // Stays 0 if an IOException occurs before the copy; copy catches its own read and write
        // errors and returns the count it reached.
        return bytesCopied;
    }

    /**
     * Passes every write straight to FileOutputStream, so it acts as a plain file stream and
     * reports no progress.
     */
    private final class ProgressReportingOutputStream extends FileOutputStream {

        public ProgressReportingOutputStream(File file)
                throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount)
                throws IOException {
            super.write(buffer, byteOffset, byteCount);
        }

    }
    /**
     * Copies through 8 KiB buffers until end of stream and returns the byte total; a 20,000-byte
     * body read in full chunks goes 8192, 8192, 3616. An IOException ends the loop and the partial
     * count is returned. Both buffered wrappers are closed in finally, which also closes the
     * streams passed in.
     */
    private int copy(InputStream input, OutputStream output) {
        byte[] buffer = new byte[8 * 1024];
        BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
        BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, 8 * 1024)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Both paths are fixed to the lifetime folder rather than taken from the out argument given to
     * the constructor.
     */
    public void doZipExtractorWork() {
        ZipExtractorTask task = new ZipExtractorTask(sdCardRoot + "/lifetime/" + fileName, sdCardRoot + "/lifetime/skin", mContext, true);
        task.execute();
    }

    class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {
        private final File mInput;
        private final File mOutput;
        private boolean mReplaceAll;
        private final Context mContext;

        private final String TAG = "ZipExtractorTask";

        /**
         * Creates the output folder up front; a failure is only logged, and unzip calls mkdirs
         * again for each entry's parent folder.
         */
        public ZipExtractorTask(String in, String out, Context ctx, boolean replace) {
            mInput = new File(in);
            mOutput = new File(out);
            if (!mOutput.exists()) {
                if (!mOutput.mkdirs()) {
                    Log.e(TAG, "Failed to make directories:" + mOutput.getAbsolutePath());
                }
            }
            mContext = ctx;
            mReplaceAll = replace;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(Void... params) {
            return unzip();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // Runs on the main thread after unzip, whether or not it succeeded. The flag is set
            // only when all images checked by getPic are now on disk.
            Intent intent = new Intent(mContext, ChangeSkinService.class);
            mContext.stopService(intent);
            if (ChangeSkinService.getPic()) {
                SharedPreferencesUtil.setIsChange(mContext, true);
            }

            // With the archive deleted, the next download's size check finds no file and fetches
            // again.
            File dfile = new File(sdCardRoot + "/lifetime/" + fileName);
            if (dfile.isFile() && dfile.exists()) {
                dfile.delete();
            }
        }

        private final class ProgressReportingOutputStream extends FileOutputStream {

            public ProgressReportingOutputStream(File file) throws FileNotFoundException {
                super(file);
            }

            @Override
            public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
                super.write(buffer, byteOffset, byteCount);
            }
        }

        /**
         * Writes each regular file entry under mOutput and returns the total bytes written. A
         * ZipException or IOException ends the walk at that entry, so the total covers only the
         * files finished before it. The archive is closed in finally either way.
         */
        private long unzip() {
            ZipFile zip = null;
            long size = 0;
            try {
                zip = new ZipFile(mInput);
                long originalSize = getOriginalSize(zip);
                // The total is cast to int, and this task's onProgressUpdate does nothing with the
                // values.
                publishProgress(0, (int) originalSize);
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Folder entries are skipped because folders are made on demand from each
                    // file's parent path below.
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // With mOutput at /sdcard/lifetime/skin, an entry named ../x.png resolves to
                    // /sdcard/lifetime/x.png and fails the prefix test below. The trailing
                    // separator in that test also keeps a sibling folder such as skin2 from
                    // passing.
                    File file = new File(mOutput, entry.getName());
                    // skip entries whose path would leave the output directory
                    if (!file.getCanonicalPath().startsWith(mOutput.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (!file.getParentFile().exists()) {
                        Log.e(TAG, "make=" + file.getParentFile().getAbsolutePath());
                        file.getParentFile().mkdirs();
                    }
                    InputStream input = zip.getInputStream(entry);
                    ProgressReportingOutputStream output = new ProgressReportingOutputStream(file);
                    size += copy(input, output);
                    output.close();
                }
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (zip != null) {
                        zip.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return size;
        }

        /**
         * Sums the uncompressed size of every entry, leaving out sizes reported as -1 (unknown);
         * entries of 1000, -1 and 500 bytes give 1500.
         */
        private long getOriginalSize(ZipFile file) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            long originalSize = 0;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getSize() >= 0) {
                    originalSize += entry.getSize();
                }
            }
            return originalSize;
        }

        /**
         * Same 8 KiB copy as the outer class's copy: it closes both streams and returns the
         * partial count on an IOException.
         */
        private int copy(InputStream input, OutputStream output) {
            byte[] buffer = new byte[8 * 1024];
            BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
            BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
            int count = 0, n = 0;
            try {
                while ((n = in.read(buffer, 0, 8 * 1024)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                }
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return count;
        }
    }
}
