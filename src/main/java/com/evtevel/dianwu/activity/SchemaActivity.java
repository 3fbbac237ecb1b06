/*
 * Handles launches from an external link. When the intent carries a data Uri, its url, scheme,
 * host, path segments and query are logged, then the splash activity is started and this activity
 * finishes. Without a Uri, it only shows the splash layout.
 */
package com.evtevel.dianwu.activity;

import android.net.Uri;
import android.view.View;

import com.lanverix.commonlib.util.EvLog;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.base.AppBaseActivity;

import java.util.List;

public class SchemaActivity extends AppBaseActivity {

    private View vSplashRoot;

    private static final int MSG_ENTER_LOGIN = 1;

    private static final int MSG_SET_ALIAS = 2;

    private boolean isNeedUpdateUserInfo;

    @Override
    public void findViews() {
        setContentView(R.layout.activity_splash);
        vSplashRoot = getView(R.id.splash_fl_container);
    }

    @Override
    public void initData() {
        Uri data = getIntent().getData();
        if (data != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("url: " + data.toString());
            sb.append("\nscheme: " + data.getScheme());
            sb.append("\nhost: " + data.getHost());
            sb.append("\npath: ");
            List<String> pathSegments = data.getPathSegments();
            // The null check sits in the loop condition, so a Uri with no segments adds nothing
            // after "path: ".
            for (int i = 0; pathSegments != null && i < pathSegments.size(); i++) {
                sb.append("/" + pathSegments.get(i));
            }
            sb.append("\nquery: ?" + data.getQuery());
            EvLog.e(TAG, "外部打开应用:" + sb);
            startActivity(AppSplashActivity.class, null);
            // Finishing removes this activity from the back stack, so Back from the splash screen
            // does not return here.
            finish();
        }
    }

    @Override
    public void setListeners() {
    }
}
