/*
 * Stand-in for the Xiaomi MiPush SDK: called members only. No push service is reached; the
 * registration state and topics are kept in memory. PushMessageReceiver hands a MiPushMessage or
 * MiPushCommandMessage found in a received intent to its callbacks.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    private static final Set<String> sTopics = new LinkedHashSet<String>();

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static synchronized void unregisterPush(Context context) {
        sTopics.clear();
    }

    public static void pausePush(Context context, String category) {
    }

    public static void resumePush(Context context, String category) {
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        sTopics.add(topic);
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        sTopics.remove(topic);
    }

    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<String>(sTopics);
    }
}
