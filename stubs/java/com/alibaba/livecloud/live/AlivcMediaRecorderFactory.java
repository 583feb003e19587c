package com.alibaba.livecloud.live;

/**
 * Stand-in for the live recorder SDK (camera capture and stream push).
 */
public class AlivcMediaRecorderFactory {

    public static AlivcMediaRecorder createMediaRecorder() {
        return new AlivcMediaRecorder();
    }
}
