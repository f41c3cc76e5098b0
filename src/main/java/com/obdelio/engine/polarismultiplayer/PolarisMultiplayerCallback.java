/*
 * Contract by which network events and decoded protocol messages reach the app; in
 * PolarisMultiplayerActivity, EVENT_NET_LOGINRESULT carries an Integer result and an optional
 * reason String, and EVENT_NET_PONG a Long.
 */
package com.obdelio.engine.polarismultiplayer;

public interface PolarisMultiplayerCallback {
    public int EVENT_NET_CONNECTED = 0;
    public int EVENT_NET_CONNECTION_LOST = 1;
    public int EVENT_NET_DISCONNECTED = 2;
    public int EVENT_NET_RECONNECTED = 3;
    public int EVENT_NET_CONNECTION_FAILED = 4;
    public int EVENT_NET_PONG= 5;
    public int EVENT_NET_LOGINRESULT = 6;
    public int EVENT_NET_QUEUED = 7;
    public int EVENT_NET_OPPONENT_FOUND = 8;

    public int EVENT_NET_ATTRIBUTE_UPDATE = 50;
    public int EVENT_NET_ATTACHMENT_UPDATE = 51;

    public boolean onPolarisNetEvent(int _event, Object _internalEvent, Object _eventData);
    public boolean onPolarisNetMessage(GenericMessage msg);
}
