package cn.fullstacks.websocket;

/**
 * Stand-in for the cn.fullstacks STOMP websocket client: connection state callback. The states
 * are Stomp's constants (CONNECTED, CONNECTING, DISCONNECTED_FROM_OTHER, CONNECTION_ERROR).
 */
public interface ListenerWSNetwork {

    void onState(int state);
}
