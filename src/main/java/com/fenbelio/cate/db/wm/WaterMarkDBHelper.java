/*
 * Opens the SQLite file wm.db at schema version 1 with two tables, one for watermark items and one
 * for themes. Each table has its own DAO, created on first request and then cached. Errors are
 * logged through L.e rather than thrown, so a getter can return null. An upgrade logs the
 * versions, drops both tables and recreates them empty through onCreate.
 */
package com.fenbelio.cate.db.wm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvirix.frwe.utils.L;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class WaterMarkDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "wm.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Each DAO stays null until it is first requested, and stays null after a failed getDao, so
     * the next call tries again.
     */
    private Dao<WaterMarkItemDBField, String> waterMarkItemDBFields = null;
    private Dao<WaterMarkThemeDBField, String> waterMarkThemeDBFields = null;

    public WaterMarkDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Dao<WaterMarkItemDBField, String> getWaterMarkItemDBFields() {
        if (null == waterMarkItemDBFields) {
            try {
                waterMarkItemDBFields = getDao(WaterMarkItemDBField.class);
            } catch (SQLException e) {
                L.e("Get watermark item dao err.", e);
            }
        }
        return waterMarkItemDBFields;
    }

    public Dao<WaterMarkThemeDBField, String> getWaterMarkThemeDBFields() {
        if (null == waterMarkThemeDBFields) {
            try {
                waterMarkThemeDBFields = getDao(WaterMarkThemeDBField.class);
            } catch (SQLException e) {
                L.e("Get watermark theme dao err.", e);
            }
        }
        return waterMarkThemeDBFields;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Each table is created in its own try block, so a failure on the item table still lets
        // the theme table be created.
        try {
            TableUtils.createTable(connectionSource, WaterMarkItemDBField.class);
        } catch (SQLException e) {
            L.e("Create Table 'WaterMarkItem' Err!", e);
        }
        try {
            TableUtils.createTable(connectionSource, WaterMarkThemeDBField.class);
        } catch (SQLException e) {
            L.e("Create Table 'WaterMarkTheme' Err!", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        L.i(DATABASE_NAME + " onUpgrade. oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // Both drops share one try block, so if the first throws, the second drop and onCreate are
        // skipped. With ignoreErrors set to true, a missing table does not throw.
        try {
            TableUtils.dropTable(connectionSource, WaterMarkItemDBField.class, true);
            TableUtils.dropTable(connectionSource, WaterMarkThemeDBField.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            L.e("Upgrade Table Err!", e);
        }
    }
}
