/*
 * Stand-in for the Xiaomi MiPush SDK: called members only. No push service is reached; the
 * registration state and topics are kept in memory. PushMessageReceiver hands a MiPushMessage or
 * MiPushCommandMessage found in a received intent to its callbacks.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Result of a command such as "register" or "subscribe-topic"; result code 0 is success. */
public class MiPushCommandMessage implements Serializable {
    private String command;
    private ArrayList<String> commandArguments;
    private long resultCode;
    private String reason;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode, String reason) {
        this.command = command;
        this.commandArguments = commandArguments == null ? null : new ArrayList<String>(commandArguments);
        this.resultCode = resultCode;
        this.reason = reason;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + ", reason=" + reason + "}";
    }
}
