/*
 * A Button subclass with no behaviour of its own; its only constructor is the one layout inflation
 * calls.
 */
package com.evtevel.dianwu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The login screen's send-code button.
 */
public class CountDownTimerButton extends Button {
    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
