/*
 * Opens collect.db through ORMLite and creates the party, show and guide collection tables. DAOs
 * are fetched lazily and cached in fields, so later callers reuse the same objects. Raising
 * DATABASE_VERSION makes the helper run onUpgrade on devices that hold an older file.
 */
package com.fenbelio.cate.db.collect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvirix.frwe.utils.L;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class CollectDBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "collect.db";
    private static final int DATABASE_VERSION = 2;

    private Dao<CollCatePartyDBField, String> collCatePartyDao = null;
    private Dao<CollCateShowDBField, String> collCateShowDao = null;
    private Dao<CollCateGuideDBField, String> collCateGuideDao = null;

    public CollectDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    public Dao<CollCatePartyDBField, String> getCollCatePartyDao() {
        // A failed getDao is only printed, so the field stays null and this getter returns null;
        // the next call tries again. The two getters below follow the same pattern.
        if (collCatePartyDao == null) {
            try {
                collCatePartyDao = getDao(CollCatePartyDBField.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return collCatePartyDao;
    }

    public Dao<CollCateShowDBField, String> getCollCateShowDao() {
        if (collCateShowDao == null) {
            try {
                collCateShowDao = getDao(CollCateShowDBField.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return collCateShowDao;
    }

    public Dao<CollCateGuideDBField, String> getCollCateGuideDao() {
        if (collCateGuideDao == null) {
            try {
                collCateGuideDao = getDao(CollCateGuideDBField.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return collCateGuideDao;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // An SQLException from any step is printed and ends onCreate, so any table later in
            // this block is then not created.
            TableUtils.createTable(connectionSource, CollCatePartyDBField.class);
            // The show table outlives an upgrade, so it is made only when missing.
            TableUtils.createTableIfNotExists(connectionSource, CollCateShowDBField.class);
            TableUtils.createTable(connectionSource, CollCateGuideDBField.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        L.i(DATABASE_NAME + " onUpgrade. oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        try {
            // Drops only the party table, with ignoreErrors set to true so that a missing table
            // does not throw. Its rows are lost, while the show and guide tables stay in place.
            TableUtils.dropTable(connectionSource, CollCatePartyDBField.class, true);
            // Must come after the drop, since createTable for the party table fails while the old
            // table still exists.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
