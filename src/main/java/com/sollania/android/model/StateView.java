/*
 * Builds a message and a reload button in code and starts hidden. displayState picks the message
 * for a state name and shows the view, and hideStates hides all of it.
 */
package com.sollania.android.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollania.android.recharge.R;

/**
 * Covers the list with a message: "search" when there is nothing to show, "errbtn" when the load
 * failed, with a button to load again.
 */
public class StateView extends LinearLayout {
    TextView message;
    Button button;

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        message = new TextView(context);
        button = new Button(context);
        button.setText(R.string.reload);
        addView(message);
        addView(button);
        // The view stays hidden until displayState is called.
        hideStates();
    }

    public void hideStates() {
        setVisibility(GONE);
    }

    public void displayState(String state) {
        // Any name other than errbtn gets the search message and no button.
        boolean error = state.equals("errbtn");
        message.setText(error ? R.string.state_error : R.string.state_search);
        button.setVisibility(error ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    /**
     * The listener goes only to the reload button, not to the whole view.
     */
    public void setOnStateButtonClicked(OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }
}
