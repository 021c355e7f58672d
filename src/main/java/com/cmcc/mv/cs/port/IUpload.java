/*
 * Declares the upload task operations, which mirror the download interface. Here delTask takes an
 * extra int flag and there is a separate list of completed uploads.
 */
package com.cmcc.mv.cs.port;

import com.cmcc.mv.cs.model.UploadItem;

import java.util.ArrayList;

public interface IUpload {
    /**
     * The action codes 0 to 3 and the removal codes 0 to 3 share values. The file-status codes 1
     * to 3 overlap both groups, so each int only has meaning within its own group.
     */
    static final int DO_NOTHING = 0;
    static final int DO_DIALOG = 1;
    static final int DO_DIALOG_AND_POSITION = 2;
    static final int DO_POSITION = 3;
    static final int U_REMOVE = 1;
    static final int DO_DIALOG_AND_U_REMOVE_DEL = 2; // 删除记录删除文件
    static final int DO_DIALOG_AND_U_REMOVE = 0; // 不删除记录删除文件
    static final int DO_DIALOG_AND_F_REMOVE = 3;

    /**
     * 文件已上传完成
     */
    public static final int FILE_STATUS_UPLOADED = 1;

    /**
     * 文件正在上传中，上传未完成
     */
    public static final int FILE_STATUS_UPLOADING = 2;

    /**
     * 文件从未上传过
     */
    public static final int FILE_STATUS_NEVER = 3;


    public abstract void updateTask();

    public abstract int delTask(UploadItem item, int flag);

    public abstract void createTask(UploadItem item);

    public abstract void pauseAllTask();

    public abstract int startTask(UploadItem item);

    public abstract ArrayList<UploadItem> getAllUploadItems();

    public abstract int isFileUploaded(String param);

    public abstract ArrayList<UploadItem> getAllCompleteUploadItems();
}
