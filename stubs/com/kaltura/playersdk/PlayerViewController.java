// Stand-in for the Kaltura player SDK's PlayerViewController: a plain player view that keeps its
// config, state and playhead and tells its listeners as the calls move them; it draws and decodes nothing.
package com.kaltura.playersdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kaltura.playersdk.events.KPEventListener;
import com.kaltura.playersdk.events.KPlayerState;

import java.util.ArrayList;
import java.util.List;

public class PlayerViewController extends FrameLayout {
    private Activity mActivity;
    private KPPlayerConfig mConfig;
    private KPlayerState mState;
    private float mPlayhead = 0;
    private List<KPEventListener> mListeners = new ArrayList<KPEventListener>();

    public PlayerViewController(Context context) {
        super(context);
    }

    public PlayerViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadPlayerIntoActivity(Activity activity) {
        mActivity = activity;
    }

    public void initWithConfiguration(KPPlayerConfig config) {
        mConfig = config;
        setState(KPlayerState.READY);
    }

    public KPPlayerConfig getConfig() {
        return mConfig;
    }

    public void addEventListener(KPEventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Unlike the Kaltura SDK, which hands the notification to its web player and reports changes
     * when that player raises events, this stub acts at once on doPlay, doPause and doSeek and
     * ignores other names.
     */
    public void sendNotification(String name, String params) {
        if ("doPlay".equals(name)) {
            setState(KPlayerState.PLAYING);
        } else if ("doPause".equals(name)) {
            setState(KPlayerState.PAUSED);
        } else if ("doSeek".equals(name)) {
            mPlayhead = Float.parseFloat(params);
            for (KPEventListener listener : new ArrayList<KPEventListener>(mListeners)) {
                listener.onKPlayerPlayheadUpdate(this, mPlayhead);
            }
        }
    }

    public void releaseAndSavePosition() {
        setState(KPlayerState.PAUSED);
    }

    public void resumePlayer() {
        setState(KPlayerState.PLAYING);
    }

    public void removePlayer() {
        mListeners.clear();
        mState = KPlayerState.PAUSED;
        mActivity = null;
    }

    public float getCurrentPlaybackTime() {
        return mPlayhead;
    }

    public KPlayerState getState() {
        return mState;
    }

    private void setState(KPlayerState state) {
        if (state == mState) {
            return;
        }
        mState = state;
        for (KPEventListener listener : new ArrayList<KPEventListener>(mListeners)) {
            listener.onKPlayerStateChanged(this, state);
        }
    }
}
