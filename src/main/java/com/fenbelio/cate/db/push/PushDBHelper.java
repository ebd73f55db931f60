/*
 * Opens the SQLite file push.db at schema version 6 through OrmLite and hands out one push DAO,
 * created on first request and then cached. On upgrade it logs the old and new versions, then
 * drops and recreates the table, clearing every stored push. SQL errors are printed rather than
 * thrown, so the DAO returned can be null.
 */
package com.fenbelio.cate.db.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvirix.frwe.utils.L;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class PushDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "push.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes all stored
     * pushes.
     */
    private static final int DATABASE_VERSION = 6;

    private Dao<PushDBField, String> pushDao = null;

    public PushDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Dao<PushDBField, String> getPushDao() {
        // A failed getDao leaves pushDao null, so the next call tries again.
        if (null == pushDao) {
            try {
                pushDao = getDao(PushDBField.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return pushDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, PushDBField.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        L.i(DATABASE_NAME + " onUpgrade. oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        try {
            // With ignoreErrors set to true, a missing table does not stop onCreate from running.
            TableUtils.dropTable(connectionSource, PushDBField.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
