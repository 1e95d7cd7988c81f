/*
 * Shows the second welcome page with an optional downloaded background and a skip button that
 * counts down to MainActivity. Three seconds after the view is built, a Handler-posted runnable
 * ticks once a second, writing mRunCount onto the skip button and decrementing it; when the count
 * reaches zero it starts MainActivity and finishes the host activity. The next text, the skip text
 * and the skip button all cancel pending ticks and open MainActivity at once. onDestroyView
 * removes any tick still queued.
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

public class Tab2Fragment extends Fragment {
    Handler handler = new Handler();
    private Button mSkipButton;

    /**
     * Starting count: from 4, ticks at 3s, 4s, 5s and 6s show 4, 3, 2 and 1, and the tick at 7s
     * opens MainActivity.
     */
    int mRunCount = 4;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy so only one tick is ever pending.
            handler.removeCallbacks(this);
                // Zero means the countdown is over and the page leaves for MainActivity.
                if (mRunCount == 0 ) {
                    Intent mainActivity = new Intent(getContext(), MainActivity.class);
                    startActivity(mainActivity);
                    getActivity().finish();
                }else {
                    // White count followed by the skip label in blue, rendered as HTML.
                    StringBuffer sb = new StringBuffer();
                    sb.append("<font color='#ffffff'>");
                    sb.append(mRunCount);
                    sb.append("</font>");
                    sb.append("<font color='#043da6'>");
                    sb.append(getContext().getString(R.string.skip_ad));
                    sb.append("</font>");
                    // The button is null until onCreateView has looked it up.
                    if(mSkipButton != null) {
                        mSkipButton.setText(Html.fromHtml(sb.toString()));
                    }
                    // Reposted before the decrement; the next run reads the lowered value.
                    handler.postDelayed(this, 1 * 1000); //call runnable after 1 sec.
                    mRunCount--;
                }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built and no countdown is posted.
        if (container == null) {
            return null;
        }
        // Inflate the layout
        View view = inflater.inflate(R.layout.tab_frag2_layout, container, false);

        // A custom background is used only when SPLASH2 names a non-empty file that exists;
        // otherwise the layout background stays.
        if(SplashScreenHelp.SPLASH2!=null && !SplashScreenHelp.SPLASH2.equals("") && SplashScreenHelp.isFileExist(SplashScreenHelp.SPLASH2, getContext())) {
            Bitmap bMap = SplashScreenHelp.getBitmap(SplashScreenHelp.SPLASH2, getContext());
            Drawable dr =  new BitmapDrawable(getContext().getResources(), bMap);
            view.setBackground(dr);
        }

        // Loads the font from app assets once for all three text controls.
        final   Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/yahei.ttf");
        // Setup the TexView UI
        TextView next = view.findViewById(R.id.next);
        next.setTypeface(typeface);
        // Add TextView click listener
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On this page, next leaves for MainActivity rather than turning a page; the tick
                // is cancelled first so it cannot launch a second time.
                handler.removeCallbacks(runnable);
                Intent mainActivity = new Intent(getActivity(), MainActivity.class);
                startActivity(mainActivity);
                getActivity().finish();
            }
        });

        // Skip button
        TextView skip = view.findViewById(R.id.skip);
        skip.setTypeface(typeface);

        // Skip button on click listener
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same cancel-then-leave path as the next text.
                handler.removeCallbacks(runnable);
                Intent mainActivity = new Intent(getContext(), MainActivity.class);
                startActivity(mainActivity);
                getActivity().finish();
            }
        });

        // The skip button id differs from the one used on the first page.
        mSkipButton = (Button)view.findViewById(R.id.skipbutton);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the tick, then redraws the label with both spans white before leaving.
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
        mSkipButton.setOnTouchListener(new View.OnTouchListener(){
            @Override public boolean onTouch(View v, MotionEvent event){
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                } else if(event.getAction() == MotionEvent.ACTION_UP){
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });

        mSkipButton.setTypeface(typeface);
        // The initial label shows 4, which the first tick then repeats.
        StringBuffer sb = new StringBuffer();
        sb.append("<font color='#ffffff'>");
        sb.append(mRunCount);
        sb.append("</font>");
        sb.append("<font color='#043da6'>");
        sb.append(getContext().getString(R.string.skip_ad));
        sb.append("</font>");
        mSkipButton.setText(Html.fromHtml(sb.toString()));

        // The first tick comes three seconds after the view is created.
        handler.postDelayed(runnable, 3 * 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ticks still pending when the screen closes would run without an activity.
        handler.removeCallbacks(runnable);
    }
}
