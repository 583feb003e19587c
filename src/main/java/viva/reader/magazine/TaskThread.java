package viva.reader.magazine;

import android.os.Handler;
import android.os.Looper;

import com.solnorix.model.AdData;

import java.util.LinkedList;

import viva.reader.util.Log;

/**
 * Prepares reader pages off the main thread: copies a page into the workspace (an ad page uses
 * its ad's url) and hands the path to the page's listener on the main thread. The newest request
 * goes first, so the page being looked at is not kept waiting behind pages swiped past; a worker
 * thread runs while requests are pending.
 */
public class TaskThread implements Runnable {
    private static final String TAG = "TaskThread";

    private static class Task {
        int position;
        OnPageLoadFinishedListener listener;
    }

    private final PageMapping mPageMapping;
    private final Zine mZine;
    private final LinkedList<Task> mTasks = new LinkedList<Task>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRunning;

    public TaskThread(PageMapping pageMapping, Zine zine) {
        mPageMapping = pageMapping;
        mZine = zine;
    }

    /**
     * Asks for the page at a pager position; a pending request for the same position is replaced.
     */
    public synchronized void addTask(int position, OnPageLoadFinishedListener listener) {
        for (Task task : mTasks) {
            if (task.position == position) {
                mTasks.remove(task);
                break;
            }
        }
        Task task = new Task();
        task.position = position;
        task.listener = listener;
        mTasks.addFirst(task);
        if (!mRunning) {
            mRunning = true;
            new Thread(this, TAG).start();
        }
    }

    private synchronized Task next() {
        Task task = mTasks.poll();
        if (task == null) {
            mRunning = false;
        }
        return task;
    }

    @Override
    public void run() {
        Task task;
        while ((task = next()) != null) {
            String url = "";
            try {
                AdData ad = mPageMapping.getAd(task.position);
                if (ad != null) {
                    url = ad.content == null ? "" : ad.content.url;
                } else {
                    url = mZine.loadPage(mPageMapping.getPageIndexFromPosition(task.position));
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }
            final OnPageLoadFinishedListener listener = task.listener;
            final String result = url == null ? "" : url;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadFinished(result);
                }
            });
        }
    }
}
