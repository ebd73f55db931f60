/*
 * Saves push messages for the current user and reads them back. Each PushOperate takes the
 * helper's DAO once, and both write paths go through buildPush, which stamps the user id at call
 * time. One path stores a full message; the other stores only an id and a read flag. Both reads
 * filter on the current user id and sort by pushid in descending order.
 */
package com.fenbelio.cate.db.push;

import com.belvirix.frwe.utils.GsonUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.bean.push.PushContentBean;
import com.fenbelio.cate.db.DBFactory;

import java.sql.SQLException;
import java.util.List;

public class PushDBUtils {

    private final PushDBHelper mDBHelper = new PushDBHelper(AppContext.getInstance());

    public PushOperate getPushUtils() {
        return new PushOperate();
    }

    public class PushOperate {
        private final Dao<PushDBField, String> pushDao;

        public PushOperate() {
            pushDao = mDBHelper.getPushDao();
        }

        /**
         * Builds the row from the id and read flag alone, with both type codes 0, data and sender
         * null and time 0. createOrUpdate then writes every one of these columns.
         */
        public void createOrUpdate(String pushid, boolean isRead) throws SQLException {
            pushDao.createOrUpdate(buildPush(pushid, 0, 0, null, null, isRead));
        }

        /**
         * ctype and dtype arrive as strings and must parse as ints, and time as a long
         * (milliseconds). Otherwise NumberFormatException is thrown before anything is written.
         * data and sender are stored as JSON.
         */
        public void createOrUpdate(PushContentBean pushBean, boolean isRead) throws SQLException {
            String pushid = pushBean.pushid;
            // The type strings are parsed before any write, so a value such as "x" throws and
            // nothing is stored, while "3" becomes 3.
            int ctype = Integer.parseInt(pushBean.ctype);
            int dtype = Integer.parseInt(pushBean.dtype);
            String data = GsonUtils.toJson(pushBean.data);
            String sender = GsonUtils.toJson(pushBean.sender);
            PushDBField push = buildPush(pushid, ctype, dtype, data, sender, isRead);
            // This is set after buildPush because buildPush does not take a time; "1500" becomes
            // 1500.
            push.time = Long.parseLong(pushBean.time);
            pushDao.createOrUpdate(push);
        }

        public List<PushDBField> selectAll() throws SQLException {
            QueryBuilder<PushDBField, String> queryBuilder = pushDao.queryBuilder();

            Where<PushDBField, String> where = queryBuilder.where();
            where.eq(PushDBField.USER_ID, DBFactory.getUserId());
            // pushid is a string, so the sort compares text: "9" comes before "10" in descending
            // order.
            queryBuilder.orderBy(PushDBField.PUSH_ID, false);
            PreparedQuery<PushDBField> query = queryBuilder.prepare();
            return pushDao.query(query);
        }

        public List<PushDBField> selectByDType(int dType) throws SQLException {
            QueryBuilder<PushDBField, String> queryBuilder = pushDao.queryBuilder();

            Where<PushDBField, String> where = queryBuilder.where();
            where.eq(PushDBField.DTYPE, dType).and().eq(PushDBField.USER_ID, DBFactory.getUserId());
            queryBuilder.orderBy(PushDBField.PUSH_ID, false);
            PreparedQuery<PushDBField> query = queryBuilder.prepare();
            return pushDao.query(query);
        }

        /**
         * time is not set here: createOrUpdate(PushContentBean) sets the push's own time, and rows
         * written by id alone keep 0.
         */
        private PushDBField buildPush(String pushid, int cType, int dType, String data, String sender, boolean isRead) {
            PushDBField push = new PushDBField();
            push.pushid = pushid;
            push.cType = cType;
            push.dType = dType;
            push.pushData = data;
            push.sender = sender;
            // The user id is read when the row is built, so each write is tagged with whoever is
            // signed in at that moment.
            push.userId = DBFactory.getUserId();
            push.isRead = isRead;
            return push;
        }
    }
}
