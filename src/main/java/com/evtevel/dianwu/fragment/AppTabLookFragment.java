package com.evtevel.dianwu.fragment;

import com.evtevel.dianwu.base.EvTbsWebFragment;

/**
 * The look tab: a web page given by the "url" argument.
 */
public class AppTabLookFragment extends EvTbsWebFragment {
}
