/*
 * Checks the full-screen player screen under Robolectric. The activity is built from an intent
 * carrying server, UI config, partner, entry and start-time extras. The test reads the player view
 * out of the fragment container and follows it through a trip to the background and a back press.
 * It requires that the restart builds a new player that resumes at the old player's position, and
 * that back hands the last position out as the activity result.
 */
package com.oblarel.hmcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.kaltura.playersdk.KPPlayerConfig;
import com.kaltura.playersdk.PlayerViewController;
import com.kaltura.playersdk.events.KPlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KalturalPlayerTest {

    /**
     * Runs pending main-looper tasks first, so fragment transactions posted during setup or
     * restart have been committed before the lookup. The fragment's root view is cast to the
     * player controller, so the layout must keep that view at its root.
     */
    private PlayerViewController player(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PlayerViewController) activity.getFragmentManager()
                .findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void playsIntentEntryFromItsTimeKeepsPositionInBackgroundAndReturnsItOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KalturalPlayerActivity.class)
                .putExtra("serverURL", "https://vcloud.example").putExtra("uiConfId", "23451947")
                .putExtra("partnerId", "121").putExtra("entryId", "0_suw098mq")
                .putExtra("currentPlaybackTime", 12.5f);
        ActivityController<KalturalPlayerActivity> controller =
                Robolectric.buildActivity(KalturalPlayerActivity.class, intent).setup();
        KalturalPlayerActivity activity = controller.get();

        PlayerViewController first = player(activity);
        KPPlayerConfig config = first.getConfig();
        assertEquals("https://vcloud.example", config.getServerURL());
        assertEquals("23451947", config.getUiConfId());
        assertEquals("121", config.getPartnerId());
        assertEquals("0_suw098mq", config.getEntryId());
        assertEquals(12.5f, first.getCurrentPlaybackTime(), 0);
        assertEquals(KPlayerState.PLAYING, first.getState());

        // sent to the background and back: a new player goes on from where the old one was
        first.sendNotification("doSeek", "30");
        // Runs the whole stop/restart cycle in lifecycle order. The seek to 30 made just before it
        // must survive the cycle, so the new player is expected at 30 rather than at the 12.5
        // start time.
        controller.pause().stop().restart().start().resume();
        PlayerViewController second = player(activity);
        assertNotSame(first, second);
        assertEquals(30f, second.getCurrentPlaybackTime(), 0);
        assertEquals(KPlayerState.PLAYING, second.getState());

        second.sendNotification("doSeek", "41");
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The -1 default is returned only when the extra is missing, so a missing position fails
        // here instead of passing as zero.
        assertEquals(41f, shadowOf(activity).getResultIntent().getFloatExtra("currentPlaybackTime", -1), 0);
        assertTrue(activity.isFinishing());
    }
}
