// Stand-in for the Kaltura player SDK's TrackType: the kinds of media track.
package com.kaltura.playersdk.types;

public enum TrackType {
    AUDIO, VIDEO, TEXT
}
