package com.evtevel.dianwu.fragment;

import com.evtevel.dianwu.base.EvTbsWebFragment;

/**
 * A web page of the day's orders; the tabs hand it the picked date (selectDateTimeCallBack).
 */
public class DayOrderFragment extends EvTbsWebFragment {
}
