/*
 * Opens the SQLite database cache.db through ORMLite and creates the single CacheDBField table on
 * first open. On upgrade it drops and recreates that table. getCacheDao creates one DAO lazily and
 * keeps it in a field for later calls.
 */
package com.belvirix.frwe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvirix.frwe.utils.L;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class CacheDBHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "cache.db";
	private static final int DATABASE_VERSION = 3;

	private Dao<CacheDBField, String> mCacheDao = null;

	public CacheDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * On SQLException the error is logged and null is returned. The next call tries again because
	 * the field is still null.
	 */
	public Dao<CacheDBField, String> getCacheDao() {
		if (mCacheDao == null) {
			try {
				mCacheDao = getDao(CacheDBField.class);
			} catch (SQLException e) {
				L.e("GetCacheDao err.", e);
			}
		}
		return mCacheDao;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, CacheDBField.class);
		} catch (SQLException e) {
			L.e("Create Table Err!", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			L.i(DATABASE_NAME + " onUpgrade. oldVersion = " + oldVersion + ", newVersion = " + newVersion);
			// Dropping with ignoreErrors set to true means a missing table does not throw. All
			// cached rows are lost on upgrade.
			TableUtils.dropTable(connectionSource, CacheDBField.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			L.e("Upgrade Table Err!", e);
		}
	}
}
