/*
 * Stand-in for the JPush SDK: called members only. No push service is reached; the stopped state
 * is kept locally and tag requests report a failure code to their callback.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
