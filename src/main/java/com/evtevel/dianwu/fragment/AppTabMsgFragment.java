package com.evtevel.dianwu.fragment;

import com.evtevel.dianwu.base.EvTbsWebFragment;

/**
 * The msg tab: a web page given by the "url" argument.
 */
public class AppTabMsgFragment extends EvTbsWebFragment {
}
