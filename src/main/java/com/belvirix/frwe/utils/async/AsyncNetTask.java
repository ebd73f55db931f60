/*
 * Runs a network request as an async task and keeps its last good result in a local cache under
 * mKey. onPost runs after onAsync and treats a null result as a network failure. In that case it
 * shows an error toast and passes the cached JSON to onFailure, but only when cache loading is on.
 * A non-null result is serialized to JSON, stored under the key, then given to onSuccess. onFinish
 * follows in both cases.
 */
package com.belvirix.frwe.utils.async;

import android.content.Context;

import com.belvirix.frwe.R;
import com.belvirix.frwe.db.CacheDBUtils;
import com.belvirix.frwe.utils.GsonUtils;
import com.belvirix.frwe.utils.L;
import com.belvirix.frwe.utils.ToastUtils;

import java.sql.SQLException;

public abstract class AsyncNetTask<T> extends AsyncTaskCallable<T> {

    /**
     * When false, a failure hands null to onFailure without reading the cache.
     */
    private boolean isAutoLoadCache = true; // 读取缓存,默认读取

    protected String mKey = null;
    private Context context;

    /** 执行网络 */
    public AsyncNetTask(boolean isAutoLoadCache, String key) {
        this.isAutoLoadCache = isAutoLoadCache;
        this.mKey = key;
    }

    public AsyncNetTask(boolean isAutoLoadCache, String key, Context context) {
        this.isAutoLoadCache = isAutoLoadCache;
        this.mKey = key;
        this.context = context;
    }

    /**
     * 执行网络
     * 
     * @param key
     */
    public AsyncNetTask(String key) {
        this(true, key);
    }

    /**
     * 此方法一定要重写呀
     */
    @Override
    public T onAsync(IProgressListener progressListener) throws Exception {
        // A null return here sends every run down the failure path of onPost.
        return null;
    }

    @Override
    public void onPost(T result) {

        if (result == null) {// if net error, load cache
            String cacheData = null;
            if (isAutoLoadCache) {
                try {
                    cacheData = CacheDBUtils.selectForString(mKey);
                    L.v("Data from cache :\n" + cacheData);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            ToastUtils.showShortTimeMsg(R.string.msg_error_net);
            onFailure(cacheData);
        } else {
            String cacheData = GsonUtils.toJson(result);
            
            try {
                // A cache write error is only logged, so onSuccess still gets the fresh result.
                CacheDBUtils.createOrUpdate(mKey, cacheData);
            } catch (SQLException e) {
                L.e("create or update cache err. key=" + mKey + e);
            }
            onSuccess(result);
        }
        onFinish();
    }

    /**
     * when get net data success
     * 
     * @param data
     */
    protected abstract void onSuccess(T data);

    /**
     * when net error get data from cache, if cache is null ,data is null
     * 
     * @param cache
     */
    protected abstract void onFailure(String cache);

    protected void onFinish() {

    }
}
