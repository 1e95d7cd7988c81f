package com.oblarel.hmcb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The share popup: WeChat, WeChat moments, Weibo and more. Each item's click goes to the listener
 * given; the activity sizes, places and dismisses the popup.
 */
public class SharePopupWindow extends PopupWindow {

    private View mMenuView;

    @SuppressLint("InflateParams")
    public SharePopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        mMenuView = LayoutInflater.from(context).inflate(R.layout.share_popup, null);
        mMenuView.findViewById(R.id.ll_wechat).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.ll_wechat_friend).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.ll_sinaweibo).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.ll_addmore).setOnClickListener(itemsOnClick);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A background drawable lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }
}
