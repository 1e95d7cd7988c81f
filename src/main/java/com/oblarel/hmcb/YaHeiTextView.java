/*
 * Gives every instance the same font from the app's assets, whichever of the three constructors
 * builds it.
 */
package com.oblarel.hmcb;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the app's font, assets/fonts/yahei.ttf.
 */
public class YaHeiTextView extends TextView {

	public YaHeiTextView(Context context) {
		super(context);
		init(context);
	}

	public YaHeiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public YaHeiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Each call builds a new Typeface from the asset file, so each view loads the font on its own.
	 */
	private void init(Context context) {
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/yahei.ttf"));
	}
}
