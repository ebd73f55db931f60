/*
 * Static cache store keyed by URL. Values pass through DESEncoder.encrypt before writing and
 * DESEncoder.decrypt after reading, and a missing URL reads as null. The helper and DAO are built
 * once, when the class loads, from the application context.
 */
package com.belvirix.frwe.db;

import com.belvirix.frwe.AppContext;
import com.belvirix.frwe.utils.DESEncoder;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class CacheDBUtils {

	private static final CacheDBHelper mDBHelper = new CacheDBHelper(AppContext.getInstance());
	private static final Dao<CacheDBField, String> mCacheDAO = mDBHelper.getCacheDao();

	public static void createOrUpdate(String url, String value) throws SQLException {
		mCacheDAO.createOrUpdate(buildCache(url, DESEncoder.encrypt(value)));
	}

	public static String selectForString(String url) throws SQLException {
		CacheDBField cache = mCacheDAO.queryForId(url);
		return cache == null ? null : DESEncoder.decrypt(cache.data);
	}

	private static CacheDBField buildCache(String url, String value) {
		CacheDBField cache = new CacheDBField();
		cache.url = url;
		cache.data = value;
		// Both timestamps are set on every write, so createOrUpdate also resets createDate for an
		// existing URL.
		cache.createDate = System.currentTimeMillis();
		cache.updateDate = System.currentTimeMillis();
		return cache;
	}
}
