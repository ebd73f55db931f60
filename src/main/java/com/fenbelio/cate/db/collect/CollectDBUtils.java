/*
 * Stores and queries one user's collected parties, guides and shows in collect.db. Each
 * CollectDBUtils opens its own CollectDBHelper, and each inner operate class fetches its DAO from
 * that helper when constructed, so an operate has to be created from an outer instance, as
 * getCatePartyUtils does for parties. Every row is stamped with DBFactory.getUserId and every read
 * filters on it, so the tables can hold collections for several users side by side.
 */
package com.fenbelio.cate.db.collect;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.db.DBFactory;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

// 收藏
public class CollectDBUtils {
    /**
     * Shared by every operate object created from this instance.
     */
    private final CollectDBHelper mDBHelper;

    public CollectDBUtils() {
        mDBHelper = new CollectDBHelper(AppContext.getInstance());
    }

    public CollCatePartyOperate getCatePartyUtils() {
        return new CollCatePartyOperate();
    }

    public class CollCatePartyOperate {
        private final Dao<CollCatePartyDBField, String> collCatePartyDao;

        public CollCatePartyOperate() {
            collCatePartyDao = mDBHelper.getCollCatePartyDao();
        }

        public void createOrUpdate(long catePartyIdx, String info) throws SQLException {
            // buildField generates a new collectId on each call, so this always inserts a new row.
            // Collecting the same catePartyIdx twice adds a second row unless the caller checks
            // hadCollect first.
            collCatePartyDao.createOrUpdate(buildField(catePartyIdx, info));
        }

        public List<CollCatePartyDBField> selectAll() throws SQLException {
            QueryBuilder<CollCatePartyDBField, String> queryBuilder = collCatePartyDao.queryBuilder();
            // Limits results to the current user. With no stored id this matches rows saved with
            // userId -1.
            queryBuilder.where().eq(CollCatePartyDBField.USER_ID, DBFactory.getUserId());
            // Passing false for ascending lists the newest collect first.
            queryBuilder.orderBy(CollCatePartyDBField.COLLECT_DATE, false);
            PreparedQuery<CollCatePartyDBField> preparedQuery = queryBuilder.prepare();

            return collCatePartyDao.query(preparedQuery);
        }

        public boolean hadCollect(long catePartyIdx) throws SQLException {
            QueryBuilder<CollCatePartyDBField, String> queryBuilder = collCatePartyDao.queryBuilder();
            queryBuilder.where().eq(CollCatePartyDBField.CATE_PARTY_IDX, catePartyIdx)
                    .and().eq(CollCatePartyDBField.USER_ID, DBFactory.getUserId());
            PreparedQuery<CollCatePartyDBField> preparedQuery = queryBuilder.prepare();

            List<CollCatePartyDBField> list = collCatePartyDao.query(preparedQuery);

            // True when at least one row matches both the item idx and the current user. A null or
            // empty result counts as not collected.
            return !(list == null || list.size() == 0);
        }

        private CollCatePartyDBField buildField(long catePartyIdx, String info) {
            CollCatePartyDBField dbField = new CollCatePartyDBField();
            // The primary key: ten date characters plus five random characters from getRandomNo.
            dbField.collectId = DBFactory.getRandomNo();
            dbField.catePartyInfo = info;
            dbField.userId = DBFactory.getUserId();
            dbField.catePartyIdx = catePartyIdx;
            // Milliseconds since the epoch, which selectAll sorts on.
            dbField.collectDate = Calendar.getInstance().getTimeInMillis();

            return dbField;
        }
    }

    /**
     * Offers the same operations as the party class on the guide table, keyed by cateGuideIdx.
     * Being an inner class, it is built through an outer instance, for example new
     * CollectDBUtils().new CollCateGuideOperate().
     */
    public class CollCateGuideOperate {
        private final Dao<CollCateGuideDBField, String> collCateGuideDao;

        public CollCateGuideOperate() {
            collCateGuideDao = mDBHelper.getCollCateGuideDao();
        }

        public void createOrUpdate(long cateGuideIdx, String info) throws SQLException {
            // As with parties, each call gets a new collectId and therefore adds a new row.
            collCateGuideDao.createOrUpdate(buildField(cateGuideIdx, info));
        }

        public List<CollCateGuideDBField> selectAll() throws SQLException {
            QueryBuilder<CollCateGuideDBField, String> queryBuilder = collCateGuideDao.queryBuilder();
            queryBuilder.where().eq(CollCateGuideDBField.USER_ID, DBFactory.getUserId());
            // Newest first, as in the party selectAll.
            queryBuilder.orderBy(CollCateGuideDBField.COLLECT_DATE, false);
            PreparedQuery<CollCateGuideDBField> preparedQuery = queryBuilder.prepare();

            return collCateGuideDao.query(preparedQuery);
        }

        public boolean hadCollect(long cateGuideIdx) throws SQLException {
            QueryBuilder<CollCateGuideDBField, String> queryBuilder = collCateGuideDao.queryBuilder();
            queryBuilder.where().eq(CollCateGuideDBField.CATE_GUIDE_IDX, cateGuideIdx)
                    .and().eq(CollCateGuideDBField.USER_ID, DBFactory.getUserId());
            PreparedQuery<CollCateGuideDBField> preparedQuery = queryBuilder.prepare();

            List<CollCateGuideDBField> list = collCateGuideDao.query(preparedQuery);

            // A null or empty list means the current user has not collected this guide.
            return !(list == null || list.size() == 0);
        }

        private CollCateGuideDBField buildField(long cateGuideIdx, String info) {
            CollCateGuideDBField dbField = new CollCateGuideDBField();
            dbField.collectId = DBFactory.getRandomNo();
            dbField.cateGuideIdx = cateGuideIdx;
            dbField.cateGuideInfo = info;
            dbField.userId = DBFactory.getUserId();
            dbField.collectDate = Calendar.getInstance().getTimeInMillis();

            return dbField;
        }
    }

    /**
     * Works like the guide class on the show table, whose rows survive a version upgrade because
     * onUpgrade drops only the party table.
     */
    public class CollCateShowOperate {
        private final Dao<CollCateShowDBField, String> collCateShowDao;

        public CollCateShowOperate() {
            collCateShowDao = mDBHelper.getCollCateShowDao();
        }

        public void createOrUpdate(long cateShowIdx, String info) throws SQLException {
            // Each call adds a row under a new collectId rather than replacing an earlier collect
            // of the same show.
            collCateShowDao.createOrUpdate(buildField(cateShowIdx, info));
        }

        public List<CollCateShowDBField> selectAll() throws SQLException {
            QueryBuilder<CollCateShowDBField, String> queryBuilder = collCateShowDao.queryBuilder();
            queryBuilder.where().eq(CollCateShowDBField.USER_ID, DBFactory.getUserId());
            queryBuilder.orderBy(CollCateShowDBField.COLLECT_DATE, false);
            PreparedQuery<CollCateShowDBField> preparedQuery = queryBuilder.prepare();

            return collCateShowDao.query(preparedQuery);
        }

        public boolean hadCollect(long cateShowIdx) throws SQLException {
            QueryBuilder<CollCateShowDBField, String> queryBuilder = collCateShowDao.queryBuilder();
            queryBuilder.where().eq(CollCateShowDBField.CATE_SHOW_IDX, cateShowIdx)
                    .and().eq(CollCateShowDBField.USER_ID, DBFactory.getUserId());
            PreparedQuery<CollCateShowDBField> preparedQuery = queryBuilder.prepare();

            List<CollCateShowDBField> list = collCateShowDao.query(preparedQuery);

            // True only when this show is collected by the current user id.
            return !(list == null || list.size() == 0);
        }

        private CollCateShowDBField buildField(long cateShowIdx, String info) {
            CollCateShowDBField dbField = new CollCateShowDBField();
            dbField.collectId = DBFactory.getRandomNo();
            dbField.cateShowIdx = cateShowIdx;
            dbField.cateShowInfo = info;
            dbField.userId = DBFactory.getUserId();
            // Timestamped at build time so that selectAll can order shows newest first.
            dbField.collectDate = Calendar.getInstance().getTimeInMillis();

            return dbField;
        }
    }
}
