/*
 * Stores and lists drafts for the signed-in user. Each DraftsOperate takes the helper's DAO once
 * at construction, and every write goes through buildField, which stamps the current user id and
 * the current time. selectAll returns only that user's rows, newest first, and deleteById removes
 * a row by its draft id alone. Each DraftsDBUtils builds its own helper from the application
 * context, and all operations obtained from it share that helper's DAO.
 */
package com.fenbelio.cate.db.drafts;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.fenbelio.cate.AppContext;
import com.fenbelio.cate.db.DBFactory;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class DraftsDBUtils {

    private final DraftsDBHelper mDBHelper = new DraftsDBHelper(AppContext.getInstance());

    public DraftsOperate getDraftsUtils() {
        return new DraftsOperate();
    }

    public class DraftsOperate {
        private final Dao<DraftsDBField, String> draftsDao;

        public DraftsOperate() {
            draftsDao = mDBHelper.getDraftsDao();
        }

        /**
         * Replaces any row with the same id. Its date is reset to now, so saving a draft again
         * moves it to the top of selectAll.
         */
        public void createOrUpdate(String id, int type, String title, String image, String drafts) throws SQLException {
            draftsDao.createOrUpdate(buildField(id, type, title, image, drafts));
        }

        public List<DraftsDBField> selectAll() throws SQLException {
            QueryBuilder<DraftsDBField, String> queryBuilder = draftsDao.queryBuilder();

            Where<DraftsDBField, String> where = queryBuilder.where();
            where.eq(DraftsDBField.USER_ID, DBFactory.getUserId());
            // Passing false sorts descending, so a draft saved at 2000 ms lists before one saved
            // at 1000 ms.
            queryBuilder.orderBy(DraftsDBField.DRAFTS_DATE, false);
            return draftsDao.query(queryBuilder.prepare());
        }

        public void deleteById(String id) throws SQLException {
            draftsDao.deleteById(id);
        }

        /**
         * The title goes into draftsDesc and the draft text into draftsContent. The user id is
         * read at the moment of the call, not when the DraftsOperate was created.
         */
        public DraftsDBField buildField(String id, int type, String title, String image, String drafts) {
            DraftsDBField field = new DraftsDBField();
            field.draftsId = id;
            field.userId = DBFactory.getUserId();
            field.draftsContent = drafts;
            field.draftsType = type;
            field.draftsDesc = title;
            field.draftsImage = image;
            field.draftsDate = Calendar.getInstance().getTimeInMillis();
            return field;
        }
    }
}
