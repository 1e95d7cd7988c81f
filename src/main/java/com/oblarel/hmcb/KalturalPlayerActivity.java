/*
 * Plays one media entry full screen in landscape by hosting a PlayerFragment built from intent
 * extras (serverURL, uiConfId, partnerId, entryId and a start position). onCreate only reads those
 * extras. onResume builds the fragment when none exists and adds it to the back stack. onPause
 * saves the position, pops the fragment and kills the player, so each pause and resume cycle
 * rebuilds the player at the saved time. onBackPressed hands the latest position back to the
 * caller as the "currentPlaybackTime" result extra, then finishes.
 */
package com.oblarel.hmcb;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class KalturalPlayerActivity extends Activity implements PlayerFragment.OnFragmentInteractionListener {
	private PlayerFragment mPlayerFragment;
	private String serverURL;
	private String uiConfId;
	private String partnerId;
	private String entryId;
	/**
	 * Start position given to newInstance; it comes from the intent (default 0) and is updated in
	 * onPause and onBackPressed.
	 */
	private float currentPlaybackTime;
	/**
	 * Set true in onCreate and cleared by the first pause that does not finish the activity.
	 */
	private boolean isFirst;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kalturalplayer);
		//全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//屏幕为横屏模式，且不会翻转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		isFirst = true;
		Intent iIntent = getIntent();
		if(iIntent != null)
		{
			serverURL = iIntent.getStringExtra("serverURL");
			uiConfId = iIntent.getStringExtra("uiConfId");
			partnerId = iIntent.getStringExtra("partnerId");
			entryId = iIntent.getStringExtra("entryId");
			currentPlaybackTime = iIntent.getFloatExtra("currentPlaybackTime",0);

		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Skipped while finishing, so the position is only saved and the player only released when
		// the activity is expected to resume.
		if (!isFinishing()) {
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				if(mPlayerFragment != null)
				{
					mPlayerFragment.pausePlayer();
				}
				getFragmentManager().popBackStack();
			}
			isFirst = false;
			// Read before killPlayer, so the next onResume restarts playback at this time.
			currentPlaybackTime = mPlayerFragment.getCurrentPostion();
			mPlayerFragment.killPlayer();
			// Clearing the reference makes onResume build a new fragment from the saved
			// currentPlaybackTime.
			mPlayerFragment = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isFinishing()) {
			boolean shouldResumePlayer = false;
			if (mPlayerFragment == null) {


				if(isFirst)
				{
					mPlayerFragment = PlayerFragment.newInstance(serverURL, uiConfId,partnerId, entryId, currentPlaybackTime);
				}
				else
				{
					mPlayerFragment = PlayerFragment.newInstance(serverURL, uiConfId,partnerId, entryId, currentPlaybackTime);
				}
				// resumePlayer below runs only for a fragment that is reused, never for one built
				// here.
				shouldResumePlayer = true;
			}
			// Added with slide animations and a back-stack entry named after the fragment class;
			// onPause and onBackPressed pop this entry.
			FragmentTransaction transaction = getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
			transaction.add(R.id.fragment_container, mPlayerFragment);
			transaction.addToBackStack(mPlayerFragment.getClass().getName());
			transaction.commit();


			if (!shouldResumePlayer) {
				mPlayerFragment.resumePlayer();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isFinishing() && mPlayerFragment != null) {

			mPlayerFragment.killPlayer();
			mPlayerFragment = null;

		}
	}

	@Override
	public void onFragmentInteraction(Uri uri)
	{
		Log.d("URI", uri.toString());
	}

	@Override
	public void onBackPressed()
	{
		// Pauses the player before popping so playback stops before the fragment is removed.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			if(mPlayerFragment != null)
			{
				mPlayerFragment.pausePlayer();
			}
			getFragmentManager().popBackStack();
		}

		//返回当前播放位置
		Intent iReturn = new Intent();
		// When onPause has already released the fragment, the position it saved is returned
		// instead.
		if(mPlayerFragment != null)
			currentPlaybackTime = mPlayerFragment.getCurrentPostion();

		iReturn.putExtra("currentPlaybackTime",currentPlaybackTime);
		setResult(RESULT_OK, iReturn);
		finish();
	}
}
