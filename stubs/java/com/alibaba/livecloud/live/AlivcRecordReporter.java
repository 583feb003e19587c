package com.alibaba.livecloud.live;

/**
 * Stand-in for the live recorder SDK (camera capture and stream push): push statistics. The
 * stand-in captures and sends nothing, so every counter reads 0.
 */
public class AlivcRecordReporter {

    AlivcRecordReporter() {
    }

    public long getLong(int key) {
        return 0L;
    }
}
