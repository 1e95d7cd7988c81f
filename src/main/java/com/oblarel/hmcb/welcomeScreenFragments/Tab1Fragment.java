/*
 * Shows the first welcome page, with an optional downloaded background image and a skip button
 * that counts down before leaving. Two seconds after the view is built, a Handler-posted runnable
 * either turns the pager to the next page, when SplashScreenHelp.isSingleSplash is false, or ticks
 * once a second, printing mRunCount on the skip button and decrementing it until zero, then starts
 * MainActivity and finishes the host activity. The next text turns the page, while the skip text
 * and skip button both cancel pending ticks and open MainActivity at once. mRunCount and the
 * runnable are shared by the ticks and the click handlers.
 */
package com.oblarel.hmcb.welcomeScreenFragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oblarel.hmcb.MainActivity;
import com.oblarel.hmcb.R;
import com.oblarel.hmcb.SplashScreenHelp;
import com.oblarel.hmcb.WelcomeScreen;

public class Tab1Fragment extends Fragment {
    /**
     * Every tick and every cancel goes through this one Handler, so removeCallbacks here clears
     * exactly what postDelayed queued.
     */
    Handler handler = new Handler();
    private Button mSkipButton;

    /**
     * Seconds left on the countdown; shown on the skip button and lowered after each tick.
     */
    int mRunCount = 3;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy of this runnable, so only the repost below is ever
            // pending.
            handler.removeCallbacks(this);
            // In the multi-splash case the pager moves to the second page and nothing is reposted,
            // so the countdown ends here.
            if (!SplashScreenHelp.isSingleSplash) {
                ((WelcomeScreen) getActivity()).setCurrentItem(1, true);
            } else {
                // Trace from 3: ticks at 2s, 3s and 4s show 3, 2 and 1; the tick at 5s finds zero
                // and opens MainActivity.
                if (mRunCount == 0) {
                    Intent mainActivity = new Intent(getContext(), MainActivity.class);
                    startActivity(mainActivity);
                    getActivity().finish();
                } else {
                    // White count followed by the skip label in blue, rendered as HTML.
                    StringBuffer sb = new StringBuffer();
                    sb.append("<font color='#ffffff'>");
                    sb.append(mRunCount);
                    sb.append("</font>");
                    sb.append("<font color='#043da6'>");
                    sb.append(getContext().getString(R.string.skip_ad));
                    sb.append("</font>");
                    // mSkipButton is null until onCreateView has looked it up; each tick also
                    // makes it visible.
                    if (mSkipButton != null) {
                        mSkipButton.setVisibility(View.VISIBLE);
                        mSkipButton.setText(Html.fromHtml(sb.toString()));
                    }
                    // Reposted before the decrement; the next run reads the lowered value one
                    // second later.
                    handler.postDelayed(this, 1000);
                    mRunCount--;
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built and the countdown is never started.
        if (container == null) {
            return null;
        }
        // Inflate the layout
        View view = inflater.inflate(R.layout.tab_frag1_layout, container, false);

        // A custom background is used only when SPLASH1 names a non-empty file that exists;
        // otherwise the layout's own background stays.
        if(SplashScreenHelp.SPLASH1!=null && !SplashScreenHelp.SPLASH1.equals("") && SplashScreenHelp.isFileExist(SplashScreenHelp.SPLASH1, getContext()) ) {
            Bitmap bMap = SplashScreenHelp.getBitmap(SplashScreenHelp.SPLASH1, getContext());
            Drawable dr = new BitmapDrawable(getContext().getResources(), bMap);
            view.setBackground(dr);
        }

        // Loads the font from app assets once and applies it to all three text controls.
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/yahei.ttf");

        // Setup the TexView UI
        TextView next = view.findViewById(R.id.next);
        next.setTypeface(typeface);
        // Add TextView click listener
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WelcomeScreen)getActivity()).setCurrentItem(1, true);
            }
        });

        // Skip button
        TextView skip = view.findViewById(R.id.skip);
        skip.setTypeface(typeface);

        // Skip button on click listener
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the pending tick first so it cannot start MainActivity a second time.
                handler.removeCallbacks(runnable);
                Intent mainActivity = new Intent(getContext(), MainActivity.class);
                startActivity(mainActivity);
                getActivity().finish();
            }
        });

        mSkipButton = (Button) view.findViewById(R.id.huameiskipbutton);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same cancel; then the label is redrawn with both spans white before leaving.
                handler.removeCallbacks(runnable);
                StringBuffer sb = new StringBuffer();
                sb.append("<font color='#ffffff'>");
                sb.append(mRunCount);
                sb.append("</font>");
                sb.append("<font color='#ffffff'>");
                sb.append(getContext().getString(R.string.skip_ad));
                sb.append("</font>");
                mSkipButton.setText(Html.fromHtml(sb.toString()));
                Intent mainActivity = new Intent(getContext(), MainActivity.class);
                startActivity(mainActivity);
                getActivity().finish();
            }
        });
        mSkipButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });

        mSkipButton.setTypeface(typeface);
        // The initial label already shows the starting count, so the first tick repeats the same
        // number.
        StringBuffer sb = new StringBuffer();
        sb.append("<font color='#ffffff'>");
        sb.append(mRunCount);
        sb.append("</font>");
        sb.append("<font color='#043da6'>");
        sb.append(getContext().getString(R.string.skip_ad));
        sb.append("</font>");
        mSkipButton.setText(Html.fromHtml(sb.toString()));

        // The first tick comes two seconds after the view is created.
        handler.postDelayed(runnable, 2 * 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ticks still pending when the screen closes would run without an activity.
        handler.removeCallbacks(runnable);
    }
}
