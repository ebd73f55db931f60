/*
 * Static builders that put request values into new HashMaps under fixed wire keys; every builder
 * returns a fresh map. Numeric arguments are turned into strings with String.valueOf, and string
 * arguments go in as given. The comment and favour list builders produce the same three keys,
 * tagid, type and pagecount.
 */
package com.fenbelio.cate.ui;

import com.fenbelio.cate.module.AsyncHttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameter maps for NetUtils, with the same wire keys as AsyncHttpHelper's builders. NetUtils
 * adds the user token itself.
 */
public class ParamsHelper {

    private ParamsHelper() {
    }

    /**
     * page is sent under the key pagecount as given, for example "1".
     */
    public static Map<String, String> buildCommentParams(String tagId, String type, String page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagid", tagId);
        params.put("type", type);
        params.put("pagecount", page);
        return params;
    }

    /** atList: JSON array of the mentioned user ids. */
    public static Map<String, String> buildCommitCommentParams(String tagId, String type, String content,
            String atList) {
        // Uses the same tagid and type keys as the list builder, so a posted comment lands on the
        // item whose comments that builder reads.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagid", tagId);
        params.put("type", type);
        params.put("content", content);
        params.put("atlist", atList);
        return params;
    }

    public static Map<String, String> buildDeleteShaishai(String idx) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("showtimeitemid", idx);
        return params;
    }

    /**
     * The int type becomes its decimal text, so 2 is sent as "2".
     */
    public static Map<String, String> buildFavourParams(int type, String idx) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("tagid", idx);
        return params;
    }

    public static Map<String, String> buildGetFavorParams(String tagId, String type, String page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagid", tagId);
        params.put("type", type);
        params.put("pagecount", page);
        return params;
    }

    /** states: 0 all, 1 hot, 2 people I follow, 3 mine, 4 my collection, 5 of userId. */
    public static Map<String, String> buildGetShowtimeParams(int page, int states, long userId) {
        // userid is put for every states value, not only for state 5; for example page 2, states
        // 5, userId 42 gives pagecount "2", states "5", userid "42".
        Map<String, String> params = new HashMap<String, String>();
        params.put("pagecount", String.valueOf(page));
        params.put("states", String.valueOf(states));
        params.put("userid", String.valueOf(userId));
        return params;
    }

    /** Same rule as AsyncHttpHelper.checkUrl. */
    public static String checkUrl(String url) {
        // Passes straight through, so both helpers turn a given url into the same result.
        return AsyncHttpHelper.checkUrl(url);
    }
}
