/*
 * Shows a full-width popup with a search field and a button. Pressing the button or the keyboard's
 * search action copies the field's text, sets the search flag and dismisses the popup. A dismiss
 * listener can therefore tell a submitted search from a popup closed by an outside touch, where
 * the flag stays false. releaseSource hides the soft keyboard opened for the field.
 */
package com.oblarel.hmcb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The search popup of the menu browser: a search field whose submitted words the activity reads
 * (getSearchString) once the popup is dismissed with isDoSearch() true.
 */
public class SearchPopupWindow extends PopupWindow {

    private Activity mActivity;
    private EditText mSearchEdit;
    private String mSearchString = "";
    private boolean mIsDoSearch = false;

    @SuppressLint("InflateParams")
    public SearchPopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
        super(activity);
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.search_popup, null);
        mSearchEdit = (EditText) view.findViewById(R.id.et_search);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled here; returning false leaves every other
                // action to the field's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup must be focusable so the field can take focus and receive keyboard input.
        setFocusable(true);
        // A background drawable lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    private void doSearch() {
        // The text and the flag are set before dismiss, so both are already in place when dismiss
        // listeners run.
        mSearchString = mSearchEdit.getText().toString();
        mIsDoSearch = true;
        dismiss();
    }

    public String getSearchString() {
        return mSearchString;
    }

    public boolean isDoSearch() {
        return mIsDoSearch;
    }

    /**
     * Uses the field's window token, so it targets the keyboard opened for this popup's field.
     */
    public void releaseSource() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
    }
}
