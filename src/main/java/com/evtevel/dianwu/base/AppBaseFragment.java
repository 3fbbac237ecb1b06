/*
 * Base fragment that reports page start on resume and page end on pause to EvAnalysisUtil, keyed
 * by Class.toString, a string of the form "class " plus the fully qualified name of the concrete
 * subclass.
 */
package com.evtevel.dianwu.base;

import com.lanverix.commonlib.base.EvBaseFragment;
import com.lanverix.commonlib.util.EvLog;
import com.evtevel.dianwu.util.EvAnalysisUtil;

public abstract class AppBaseFragment extends EvBaseFragment {
    @Override
    public void onResume() {
        super.onResume();
        EvLog.e(TAG, "onResume" + this.getClass().toString());
        EvAnalysisUtil.beginPage(getActivity(), this.getClass().toString());

    }

    @Override
    public void onPause() {
        super.onPause();
        EvLog.e(TAG, "onPause:" + this.getClass().toString());
        EvAnalysisUtil.endPage(getActivity(), this.getClass().toString());
    }
}
