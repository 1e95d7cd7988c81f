/*
 * Header bar for the login screens: it inflates login_header into itself, offers title setters
 * taking text or a string resource, and makes its back image button finish the hosting activity.
 */
package com.oblarel.hmcb;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class LoginHeaderView extends LinearLayout{

	private Context mContext;
	private ImageButton mBack;
	private YaHeiTextView mHeaderTitle;
	
	public LoginHeaderView(Context context){
		// The constructors chain to the three-argument one, which does all setup.
		this(context,null);
	}
	
	public LoginHeaderView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public LoginHeaderView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		this.mContext = context;
		View v = LayoutInflater.from(context).inflate(R.layout.login_header, this, true);
		mHeaderTitle = (YaHeiTextView)v.findViewById(R.id.header_title);
		
		mBack = (ImageButton)v.findViewById(R.id.header_image);
		// The click handler casts the stored context to Activity, so this view must be created
		// with an Activity context.
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				((Activity)mContext).finish();
			}
		});
	}
	
	public void setHeaderTitle(String title){
		mHeaderTitle.setText(title);
	}
	
	public void setHeaderTitle(int res){
		mHeaderTitle.setText(mContext.getString(res));
	}
}
