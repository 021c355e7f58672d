/*
 * Declares network task control: creating and cancelling requests described by a CacheIndex,
 * restarting tasks, clearing the HTTP cache, and exposing the shared Apache DefaultHttpClient.
 */
package com.cmcc.mv.cs.port;

import com.cmcc.mv.cs.model.CacheIndex;

import org.apache.http.impl.client.DefaultHttpClient;

public interface IHttp {
    public abstract void clearHttpCache();

    public abstract void restartTask();

    /**
     * 关闭所有连接
     */
    public abstract void cancelAllTasks();

    /**
     * 根据Url关闭相应连接
     */
    public abstract CacheIndex cancelTask(String url);

    public abstract void deleteCacheIndexByType();

    public abstract CacheIndex queryCacheIndexByDName(CacheIndex cacheIndex);

    public abstract String createTask(CacheIndex cacheIndex);

    public abstract DefaultHttpClient getClient();
}
