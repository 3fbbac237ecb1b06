package com.lanverix.commonlib.ui.view.tab;

/**
 * One tab: its icon (a drawable, usually a selector on the selected state), its title and the
 * fragment class of its page.
 */
public class EvTabItem {
    public int iconResId;
    public int titleResId;
    public Class<?> fragmentClass;

    public EvTabItem(int iconResId, int titleResId, Class<?> fragmentClass) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.fragmentClass = fragmentClass;
    }
}
