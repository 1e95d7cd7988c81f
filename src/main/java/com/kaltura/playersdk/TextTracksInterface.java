/*
 * Contract with one method that selects a text track by its index.
 */
package com.kaltura.playersdk;

public interface TextTracksInterface
{
	void switchTextTrack(int trackIndex);

}
