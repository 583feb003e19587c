/*
 * Stand-in for the Xiaomi MiPush SDK: called members only. No push service is reached; the
 * registration state and topics are kept in memory. PushMessageReceiver hands a MiPushMessage or
 * MiPushCommandMessage found in a received intent to its callbacks.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** Extra holding a MiPushMessage. */
    public static final String EXTRA_MESSAGE = "key_message";
    /** Extra holding a MiPushCommandMessage. */
    public static final String EXTRA_COMMAND = "key_command";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof MiPushMessage) {
            onReceiveMessage(context, (MiPushMessage) message);
        }
        Object command = intent.getSerializableExtra(EXTRA_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) command);
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
