/*
 * Declares two ways, hard and soft, to switch the audio track by index.
 */
package com.kaltura.playersdk;

public interface AlternateAudioTracksInterface
{
	void hardSwitchAudioTrack(int index);
	void softSwitchAudioTrack(int index);
}
