/*
 * Lets a caller turn touch paging on and off: while the flag is false, both touch hooks return
 * false without calling ViewPager. Pages can still be changed in code, since the pager's other
 * methods are left as they are.
 */
package com.lanverix.commonlib.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off with setScanScroll(false).
 */
public class EvViewPager extends ViewPager {
    private boolean isCanScroll = true;

    public EvViewPager(Context context) {
        super(context);
    }

    public EvViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short circuit skips the super call, so when paging is off the pager's drag handling
        // gets no events at all.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }
}
