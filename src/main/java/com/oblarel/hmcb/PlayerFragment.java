/*
 * Wraps a Kaltura PlayerViewController in a fragment. newInstance stores the server url, UI config
 * id, partner id, entry id and start time in the arguments, and onCreate reads them back.
 * onCreateView builds the player from those values, seeks to the start time and starts playback. A
 * player event listener copies each playhead update into mCurrentPlaybackTime, which
 * getCurrentPostion returns so the host can read where playback stopped. pausePlayer, resumePlayer
 * and killPlayer pass straight through to the player.
 */
package com.oblarel.hmcb;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kaltura.playersdk.KPPlayerConfig;
import com.kaltura.playersdk.PlayerViewController;
import com.kaltura.playersdk.events.KPEventListener;
import com.kaltura.playersdk.events.KPlayerState;
import com.kaltura.playersdk.types.KPError;

/**
 * Holds a Kaltura player for KalturalPlayerActivity: it plays the given entry from the given
 * time and keeps the playhead its player last reported.
 */
public class PlayerFragment extends Fragment {
    /**
     * These Bundle keys are shared by newInstance and onCreate, so both must use the same names.
     */
    private static final String ARG_SERVER_URL = "serverURL";
    private static final String ARG_UI_CONF_ID = "uiConfId";
    private static final String ARG_PARTNER_ID = "partnerId";
    private static final String ARG_ENTRY_ID = "entryId";
    private static final String ARG_CURRENT_PLAYBACK_TIME = "currentPlaybackTime";

    private String mServerURL;
    private String mUiConfId;
    private String mPartnerId;
    private String mEntryId;
    /**
     * Holds the start position at first, then the last playhead the player reported.
     */
    private float mCurrentPlaybackTime;
    private PlayerViewController mPlayerView;
    private OnFragmentInteractionListener mListener;

    /**
     * The framework calls this empty constructor when it recreates the fragment and then restores
     * the arguments, which is why the values travel in the Bundle and not as constructor
     * parameters.
     */
    public PlayerFragment() {
    }

    public static PlayerFragment newInstance(String serverURL, String uiConfId, String partnerId,
                                             String entryId, float currentPlaybackTime) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SERVER_URL, serverURL);
        args.putString(ARG_UI_CONF_ID, uiConfId);
        args.putString(ARG_PARTNER_ID, partnerId);
        args.putString(ARG_ENTRY_ID, entryId);
        args.putFloat(ARG_CURRENT_PLAYBACK_TIME, currentPlaybackTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null strings and 0.
        if (getArguments() != null) {
            mServerURL = getArguments().getString(ARG_SERVER_URL);
            mUiConfId = getArguments().getString(ARG_UI_CONF_ID);
            mPartnerId = getArguments().getString(ARG_PARTNER_ID);
            mEntryId = getArguments().getString(ARG_ENTRY_ID);
            mCurrentPlaybackTime = getArguments().getFloat(ARG_CURRENT_PLAYBACK_TIME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPlayerView = new PlayerViewController(getActivity());
        mPlayerView.loadPlayerIntoActivity(getActivity());
        // The entry id goes on the same config object that carries the server url, UI config id
        // and partner id.
        mPlayerView.initWithConfiguration(new KPPlayerConfig(mServerURL, mUiConfId, mPartnerId).setEntryId(mEntryId));
        mPlayerView.addEventListener(new KPEventListener() {
            @Override
            public void onKPlayerError(PlayerViewController playerViewController, KPError error) {
                Logger.e("onKPlayerError=" + error.toString());
            }

            @Override
            public void onKPlayerStateChanged(PlayerViewController playerViewController, KPlayerState state) {
                Logger.d(state.toString());
            }

            // Each update overwrites the stored time, so it holds the latest reported playhead.
            @Override
            public void onKPlayerPlayheadUpdate(PlayerViewController playerViewController, float currentTime) {
                mCurrentPlaybackTime = currentTime;
            }

            @Override
            public void onKPlayerFullScreenToggeled(PlayerViewController playerViewController, boolean isFullscreen) {
                Logger.d("onKPlayerFullScreenToggeled=" + isFullscreen);
            }
        });
        // The seek is sent before play so that playback starts from the stored time; for example,
        // 42.5 is sent as the string "42.5".
        mPlayerView.sendNotification("doSeek", String.valueOf(mCurrentPlaybackTime));
        mPlayerView.sendNotification("doPlay", null);
        return mPlayerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; any other host fails at once with a
        // RuntimeException that names it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment no longer holds the activity after it detaches.
        mListener = null;
    }

    /**
     * This method and the two below use mPlayerView, which is null until onCreateView has run.
     */
    public void pausePlayer() {
        mPlayerView.sendNotification("doPause", null);
    }

    public void resumePlayer() {
        mPlayerView.resumePlayer();
    }

    public void killPlayer() {
        mPlayerView.removePlayer();
    }

    public float getCurrentPostion() {
        return mCurrentPlaybackTime;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
