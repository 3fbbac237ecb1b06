/*
 * Shows the upgrade dialog layout as its whole content; the data and listener hooks do nothing.
 */
package com.evtevel.dianwu.activity;

import com.lanverix.commonlib.base.EvBaseActivity;
import com.evtevel.dianwu.R;

public class BuglyVersionUpdateActivity extends EvBaseActivity {

    @Override
    public void findViews() {
        setContentView(R.layout.layout_upgrade_dialog);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
    }
}
