/*
 * Base activity that starts page timing in EvAnalysisUtil on every resume and ends it on every
 * pause, keyed by the mPageTag it inherits, so subclasses are tracked without their own calls.
 */
package com.evtevel.dianwu.base;

import com.lanverix.commonlib.base.EvBaseActivity;
import com.lanverix.commonlib.util.EvLog;
import com.evtevel.dianwu.util.EvAnalysisUtil;

public abstract class AppBaseActivity extends EvBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        EvAnalysisUtil.beginPage(this, mPageTag);
        EvLog.e(TAG, "onResume -> " + mPageTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EvAnalysisUtil.endPage(this, mPageTag);
        EvLog.e(TAG, "onPause -> " + mPageTag) ;
    }
}
