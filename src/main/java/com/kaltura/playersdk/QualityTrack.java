/*
 * Mutable record of one track's id, type, dimensions and bitrate, with unchecked public fields.
 */
package com.kaltura.playersdk;

import com.kaltura.playersdk.types.TrackType;

public class QualityTrack {
    public String trackId;
    public TrackType type;
    public int height;
    public int width;
    public int bitrate;
}
