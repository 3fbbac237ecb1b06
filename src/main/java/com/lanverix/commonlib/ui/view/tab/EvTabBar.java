/*
 * Builds a row of equal tabs from a list of items and reports taps to one listener. setupTabBar
 * clears the bar, then makes one cell per item, holding a title with its icon above and a hidden
 * badge in the top-right corner. The title and badge views go into two lists at matching indexes.
 * A tap does not change the current tab; the caller calls setCurrentTab, which sets the selected
 * state and the index that later taps compare against.
 */
package com.lanverix.commonlib.ui.view.tab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal tabs, each an icon over its title with a count badge at the top right. The
 * current tab is in the selected state.
 */
public class EvTabBar extends LinearLayout {

    public interface OnTabBarClickListener {
        void onTabClick(EvTabItem item);

        void onTabBarChange(int from, int to);
    }

    private final List<TextView> tabs = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    /**
     * This stays at -1 until setCurrentTab is called, so the first tap on any tab counts as a
     * change from -1.
     */
    private int mCurrentIdx = -1;

    public EvTabBar(Context context) {
        super(context);
    }

    public EvTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupTabBar(List<EvTabItem> items, final OnTabBarClickListener listener) {
        removeAllViews();
        tabs.clear();
        badges.clear();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < items.size(); i++) {
            final EvTabItem item = items.get(i);
            final int index = i;
            FrameLayout cell = new FrameLayout(getContext());
            TextView tab = new TextView(getContext());
            tab.setText(item.titleResId);
            tab.setTextSize(11);
            tab.setGravity(Gravity.CENTER);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, item.iconResId, 0, 0);
            cell.addView(tab, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView badge = new TextView(getContext());
            badge.setTextSize(10);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            badge.setVisibility(GONE);
            cell.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is read before onTabClick, so a listener that calls setCurrentTab
                    // there still gets onTabBarChange with the old index.
                    int from = mCurrentIdx;
                    listener.onTabClick(item);
                    if (from != index) {
                        listener.onTabBarChange(from, index);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, so five tabs each get a fifth of it.
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
            badges.add(badge);
        }
    }

    /**
     * An index outside the tabs, such as -1, leaves every tab unselected, but it is still stored.
     */
    public void setCurrentTab(int index) {
        mCurrentIdx = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == index);
        }
    }

    /**
     * Shows count on the tab's badge; 0 or less hides it.
     */
    public void setBadgeForTab(int index, int count) {
        // The index must fall within the tabs from the last setupTabBar, or List.get throws.
        TextView badge = badges.get(index);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
