/*
 * Opens the SQLite file drafts.db at schema version 2 through OrmLite and hands out one DAO for
 * the drafts table, created on first request. Creation makes the table, and an upgrade drops and
 * recreates it, so stored drafts do not survive a version bump. SQL errors are printed rather than
 * thrown, so callers can receive a null DAO.
 */
package com.fenbelio.cate.db.drafts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DraftsDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "drafts.db";
    private static final int DATABASE_VERSION = 2;

    /**
     * Stays null while getDao keeps failing, so each later getDraftsDao call tries again.
     */
    private Dao<DraftsDBField, String> draftsDao = null;

    public DraftsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Dao<DraftsDBField, String> getDraftsDao() {
        if (null == draftsDao) {
            try {
                draftsDao = getDao(DraftsDBField.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return draftsDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DraftsDBField.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This path runs for any older version: no data is migrated, and every saved draft is deleted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // With ignoreErrors set to true, a table that is already gone does not stop the
            // recreate on the next line.
            TableUtils.dropTable(connectionSource, DraftsDBField.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
