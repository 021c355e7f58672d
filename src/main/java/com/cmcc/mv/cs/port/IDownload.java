/*
 * Declares the download task operations (create, start, pause all, delete, refresh, list, check by
 * paramUrl) along with int codes that describe follow-up UI actions and removal modes.
 */
package com.cmcc.mv.cs.port;

import com.cmcc.mv.cs.model.DownloadItem;

import java.util.ArrayList;

public interface IDownload {
    /**
     * These follow-up codes run 0 to 4. The removal codes below reuse the same values, so 1 can
     * mean either DO_DIALOG or D_REMOVE depending on which group the caller reads.
     */
    static final int DO_NOTHING = 0;
    static final int DO_DIALOG = 1;
    static final int DO_DIALOG_AND_POSITION = 2;
    static final int DO_POSITION = 3;
    static final int DOWNLOAD_AGAIN = 4;

    static final int D_REMOVE = 1;
    static final int D_REMOVE_AND_FILE_REMOVE = 2; // 删除记录删除文件
    static final int DO_DIALOG_AND_D_REMOVE = 0;
    static final int F_REMOVE_AND_FILE_REMOVE = 3;   // 暂停 下载  删除文件
    static final int F_REMOVE_AND_FILE_REMOVE_S = 4;   // 暂停 下载  删除文件

    public abstract void updateTask();

    public abstract int delTask(DownloadItem item);

    public abstract void createTask(DownloadItem item);

    public abstract void pauseAllTask();

    public abstract int startTask(DownloadItem item);

    public abstract ArrayList<DownloadItem> getAllDownloadItems();

    public abstract boolean isFileDownloaded(String paramUrl);
}
