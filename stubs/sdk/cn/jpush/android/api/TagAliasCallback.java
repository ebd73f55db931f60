/*
 * Stand-in for the JPush Android SDK (cn.jpush.android.api.TagAliasCallback), which is not served
 * here. A plain stand-in.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of {@link JPushInterface#setAliasAndTags}, called on the main thread.
 */
public interface TagAliasCallback {

    /**
     * @param responseCode 0 on success
     * @param alias        the alias now set
     * @param tags         the tags now set, or null
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
