/*
 * Contract for reading buffer, dropped-frame and transfer-rate figures, and for picking or
 * auto-switching quality tracks by index.
 */
package com.kaltura.playersdk;

public interface QualityTracksInterface
{
	float getBufferPercentage();
	void setAutoSwitch(boolean a_bool);
	void setBufferTime(int a_time);
	int getCurrentQualityIndex();
	void switchQualityTrack(int trackIndex);
	float getDroppedFramesPerSecond();
	float getLastDownloadTransferRate();
}
