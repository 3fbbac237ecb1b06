package com.evtevel.dianwu.db;

import android.content.Context;

import com.evtevel.dianwu.bean.DaoMaster;
import com.evtevel.dianwu.bean.DaoSession;

/**
 * The app's greenDAO database.
 */
public class EvDBManager {
    private static final EvDBManager instance = new EvDBManager();
    private DaoSession daoSession;

    public static EvDBManager getInstance() {
        return instance;
    }

    public void initContext(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "LanveRixManager.db", null);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
