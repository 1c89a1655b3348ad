package com.SoldeLor.nl100.utils;

/**
 * EventBus event posted by NetworkConnectChangedReceiverUtils when connectivity changes.
 */
public class NetworkChangeEvent {

    private final boolean isConnected;

    public NetworkChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
