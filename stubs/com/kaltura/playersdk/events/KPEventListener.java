// Stand-in for the Kaltura player SDK's KPEventListener: what a PlayerViewController tells its listeners.
package com.kaltura.playersdk.events;

import com.kaltura.playersdk.PlayerViewController;
import com.kaltura.playersdk.types.KPError;

public interface KPEventListener {
    void onKPlayerError(PlayerViewController playerViewController, KPError error);
    void onKPlayerStateChanged(PlayerViewController playerViewController, KPlayerState state);
    void onKPlayerPlayheadUpdate(PlayerViewController playerViewController, float currentTime);
    void onKPlayerFullScreenToggeled(PlayerViewController playerViewController, boolean isFullscreen);
}
