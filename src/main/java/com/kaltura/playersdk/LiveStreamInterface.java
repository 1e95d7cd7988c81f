/*
 * Contract with one no-argument, no-result method that implementers supply to switch to live.
 */
package com.kaltura.playersdk;

public interface LiveStreamInterface
{
	void switchToLive();
}
