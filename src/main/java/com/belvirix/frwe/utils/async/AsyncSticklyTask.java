/*
 * Network task variant that adds empty onPrepare and onStart hooks; its key-only constructor turns
 * cache fallback off, unlike the parent's key-only constructor.
 */
package com.belvirix.frwe.utils.async;

/**
 *  cache,非粘粘性
 */
public abstract class AsyncSticklyTask<T> extends AsyncNetTask<T> {

    /**
     * 不加载缓存
     * @param key
     */
    public AsyncSticklyTask(String key) {
        this(false, key);
    }
    /**
     * 加载缓存
     * @param isAutoLoadCache
     * @param key
     */
    public AsyncSticklyTask(boolean isAutoLoadCache, String key) {
        super(isAutoLoadCache, key);
    }

    protected void onPrepare(){}
    protected void onStart(String cache){}
    
    
}
