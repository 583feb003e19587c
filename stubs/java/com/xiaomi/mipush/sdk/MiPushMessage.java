/*
 * Stand-in for the Xiaomi MiPush SDK: called members only. No push service is reached; the
 * registration state and topics are kept in memory. PushMessageReceiver hands a MiPushMessage or
 * MiPushCommandMessage found in a received intent to its callbacks.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A pushed message: passThrough 0 notification, 1 pass-through; extra holds its key/value data. */
public class MiPushMessage implements Serializable {
    private int passThrough;
    private HashMap<String, String> extra = new HashMap<String, String>();

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = new HashMap<String, String>(extra);
    }

    @Override
    public String toString() {
        return "MiPushMessage{passThrough=" + passThrough + ", extra=" + extra + "}";
    }
}
