package com.evtevel.dianwu.fragment;

/**
 * The home tab: the day's orders page given by the "url" argument.
 */
public class AppTabHomeFragment extends DayOrderFragment {
}
