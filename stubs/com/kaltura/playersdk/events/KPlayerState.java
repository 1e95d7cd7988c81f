// Stand-in for the Kaltura player SDK's KPlayerState: the player's states, named as its events are.
package com.kaltura.playersdk.events;

public enum KPlayerState {
    READY("canplay"),
    PLAYING("play"),
    PAUSED("pause"),
    ENDED("ended");

    private final String mName;

    KPlayerState(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
