/*
 * Reads and writes watermark themes and watermark items in wm.db. The helper is static, so every
 * WMDBUtils instance shares one helper and its two cached DAOs. Each Operate object takes its DAO
 * from that helper once, when it is constructed. Items are keyed by idx and looked up by themeId;
 * themes are keyed by themeId and always listed whole, and neither is filtered by user.
 */
package com.fenbelio.cate.db.wm;

import com.j256.ormlite.dao.Dao;
import com.fenbelio.cate.AppContext;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WMDBUtils {

    /**
     * Created when the class is first loaded, so AppContext.getInstance() must already return a
     * context by then.
     */
    private static final WaterMarkDBHelper mDBHelper = new WaterMarkDBHelper(AppContext.getInstance());

    public WaterMarkThemeOperate getWaterMarkThemeUtils() {
        return new WaterMarkThemeOperate();
    }

    public WaterMarkItemOperate getWaterMarkItemUtils() {
        return new WaterMarkItemOperate();
    }

    public class WaterMarkItemOperate {
        private final Dao<WaterMarkItemDBField, String> mWMItemDao;

        public WaterMarkItemOperate() {
            mWMItemDao = mDBHelper.getWaterMarkItemDBFields();
        }

        /**
         * Replaces any item with the same idx, so a second call with idx 7 overwrites the first.
         */
        public void createOrUpdate(long idx, int themeId, String themeName, String url, long time) throws SQLException {
            mWMItemDao.createOrUpdate(buildData(idx, themeId, themeName, url, time));
        }

        /**
         * queryForFieldValues matches every map entry by equality. Only themeId is set here, so
         * this returns all items of that theme, with no ordering applied, or an empty list if
         * there are none.
         */
        public List<WaterMarkItemDBField> select(int themeId) throws SQLException {
            Map<String, Object> conditions = new HashMap<>();
            conditions.put(WaterMarkItemDBField.THEMEID, themeId);
            return mWMItemDao.queryForFieldValues(conditions);
        }

        private WaterMarkItemDBField buildData(long idx, int themeId, String themeName, String url, long time) {
            WaterMarkItemDBField fields = new WaterMarkItemDBField();
            fields.idx = idx;
            fields.themeId = themeId;
            fields.themeName = themeName;
            fields.url = url;
            fields.time = time;
            return fields;
        }
    }

    public class WaterMarkThemeOperate {
        private final Dao<WaterMarkThemeDBField, String> mWMThemeDao;

        public WaterMarkThemeOperate() {
            mWMThemeDao = mDBHelper.getWaterMarkThemeDBFields();
        }

        public void createOrUpdate(int themeId, String themeName) throws SQLException {
            mWMThemeDao.createOrUpdate(buildData(themeId, themeName));
        }

        /**
         * Returns every stored theme in no particular order; themes carry no user column to filter
         * on.
         */
        public List<WaterMarkThemeDBField> select() throws SQLException {
            return mWMThemeDao.queryForAll();
        }

        private WaterMarkThemeDBField buildData(int themeId, String themeName) {
            WaterMarkThemeDBField fields = new WaterMarkThemeDBField();
            fields.themeId = themeId;
            fields.themeName = themeName;
            return fields;
        }
    }
}
