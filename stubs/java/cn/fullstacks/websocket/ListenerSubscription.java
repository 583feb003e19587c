package cn.fullstacks.websocket;

import java.util.Map;

/**
 * Stand-in for the cn.fullstacks STOMP websocket client: receives the MESSAGE frames of one
 * subscription.
 */
public interface ListenerSubscription {

    void onMessage(Map<String, String> headers, String body);
}
