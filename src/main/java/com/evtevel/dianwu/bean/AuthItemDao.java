package com.evtevel.dianwu.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AUTH_ITEM", in the form greenDAO's generator gives. A unique index on APP_ID and
 * APP_TOKEN makes insertOrReplace overwrite the row of the same pair.
 */
public class AuthItemDao extends AbstractDao<AuthItem, Long> {

    public static final String TABLENAME = "AUTH_ITEM";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppId = new Property(1, String.class, "appId", false, "APP_ID");
        public final static Property AppToken = new Property(2, String.class, "appToken", false, "APP_TOKEN");
        public final static Property CompanyId = new Property(3, String.class, "companyId", false, "COMPANY_ID");
        public final static Property Expire = new Property(4, int.class, "expire", false, "EXPIRE");
        public final static Property TimeStamp = new Property(5, long.class, "timeStamp", false, "TIME_STAMP");
    }

    public AuthItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AUTH_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"APP_ID\" TEXT," +
                "\"APP_TOKEN\" TEXT," +
                "\"COMPANY_ID\" TEXT," +
                "\"EXPIRE\" INTEGER NOT NULL ," +
                "\"TIME_STAMP\" INTEGER NOT NULL );");
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_AUTH_ITEM_APP_ID_APP_TOKEN ON \"AUTH_ITEM\"" +
                " (\"APP_ID\" ASC,\"APP_TOKEN\" ASC);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUTH_ITEM\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AuthItem entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(2, appId);
        }
        String appToken = entity.getAppToken();
        if (appToken != null) {
            stmt.bindString(3, appToken);
        }
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(4, companyId);
        }
        stmt.bindLong(5, entity.getExpire());
        stmt.bindLong(6, entity.getTimeStamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AuthItem entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(2, appId);
        }
        String appToken = entity.getAppToken();
        if (appToken != null) {
            stmt.bindString(3, appToken);
        }
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(4, companyId);
        }
        stmt.bindLong(5, entity.getExpire());
        stmt.bindLong(6, entity.getTimeStamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AuthItem readEntity(Cursor cursor, int offset) {
        AuthItem entity = new AuthItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AuthItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCompanyId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExpire(cursor.getInt(offset + 4));
        entity.setTimeStamp(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(AuthItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AuthItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AuthItem entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
