package com.evtevel.dianwu.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding one DAO per entity, in the form greenDAO's generator gives.
 */
public class DaoSession extends AbstractDaoSession {

    private final AuthItemDao authItemDao;
    private final ReportItemDao reportItemDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        DaoConfig authItemDaoConfig = daoConfigMap.get(AuthItemDao.class).clone();
        authItemDaoConfig.initIdentityScope(type);
        DaoConfig reportItemDaoConfig = daoConfigMap.get(ReportItemDao.class).clone();
        reportItemDaoConfig.initIdentityScope(type);

        authItemDao = new AuthItemDao(authItemDaoConfig, this);
        reportItemDao = new ReportItemDao(reportItemDaoConfig, this);

        registerDao(AuthItem.class, authItemDao);
        registerDao(ReportItem.class, reportItemDao);
    }

    public AuthItemDao getAuthItemDao() {
        return authItemDao;
    }

    public ReportItemDao getReportItemDao() {
        return reportItemDao;
    }
}
