/*
 * Runs a repeating callback on one background daemon thread. start creates the thread only if none
 * is running, and the loop sleeps interval milliseconds and then calls the listener. stop
 * interrupts the thread. Both start and stop are synchronized on the instance, so a second start
 * while a loop runs does nothing.
 */
package com.solnorix.utils;

/**
 * 推流数据统计：start 后每隔 interval 毫秒在后台线程回调一次 onInfoReport，stop 后停止
 */
public class DataStatistics {

    public interface ReportListener {
        void onInfoReport();
    }

    private final long mInterval;
    private ReportListener mReportListener;
    /**
     * Non-null while a loop is running. stop clears it so a later start can create a new thread.
     */
    private Thread mThread;

    public DataStatistics(long interval) {
        mInterval = interval;
    }

    public void setReportListener(ReportListener listener) {
        mReportListener = listener;
    }

    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(mInterval);
                        // The field is read once into a local, so a listener cleared by
                        // setReportListener between the null check and the call cannot cause a
                        // NullPointerException.
                        ReportListener listener = mReportListener;
                        if (listener != null) {
                            listener.onInfoReport();
                        }
                    }
                } catch (InterruptedException e) {
                    //stop
                }
            }
        }, "DataStatistics");
        // As a daemon, the thread does not keep the process's VM from exiting.
        mThread.setDaemon(true);
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread != null) {
            // The interrupt wakes the sleep with InterruptedException, which ends the loop. A
            // callback already in progress runs to its end first.
            mThread.interrupt();
            mThread = null;
        }
    }
}
