package com.evtevel.dianwu.fragment;

import com.evtevel.dianwu.base.EvTbsWebFragment;

/**
 * The mine tab: a web page given by the "url" argument.
 */
public class AppTabMineFragment extends EvTbsWebFragment {
}
