package cn.fullstacks.websocket;

/**
 * Stand-in for the cn.fullstacks STOMP websocket client: one destination and its listener. The id
 * is given by Stomp.subscribe and is null before.
 */
public class Subscription {

    private final String mDestination;
    private final ListenerSubscription mCallback;
    private String mId;

    public Subscription(String destination, ListenerSubscription callback) {
        mDestination = destination;
        mCallback = callback;
    }

    public String getId() {
        return mId;
    }

    void setId(String id) {
        mId = id;
    }

    String getDestination() {
        return mDestination;
    }

    ListenerSubscription getCallback() {
        return mCallback;
    }
}
