/*
 * Runs uploads one at a time, keeping two in-memory maps keyed by show name: one for unfinished
 * items and one for finished ones, both loaded from UploadCache in the constructor. submitTask
 * starts an UploadTask on a new thread only when getCurrentItem finds no item with status 1. The
 * task reports back through the UploadTaskListener callbacks, which update the database row and
 * the maps and forward the item to the Dispatcher under a numeric message code. Callbacks for an
 * item whose show name is no longer in the unfinished map are ignored. mUploadMap serves as the
 * lock for that map and for starting tasks, and mCompleteUploadMap locks the finished map.
 */
package com.cmcc.mv.cs.iupload;

import android.os.Message;

import com.cmcc.mv.cs.controller.Dispatcher;
import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.iutil.DBUtils;
import com.cmcc.mv.cs.listener.SystemEventListener;
import com.cmcc.mv.cs.model.UploadItem;
import com.cmcc.mv.cs.port.ISystem;
import com.cmcc.mv.cs.port.IUpload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadImpl implements IUpload, UploadTaskListener, SystemEventListener
{
    private static final MyLogger logger = MyLogger.getLogger();
    /**
     * One shared instance, created by whichever factory runs first; later factory calls return it
     * and ignore their arguments.
     */
    private static UploadImpl sInstance = null;

    private Dispatcher mDispatcher = null;

    /**
     * Unfinished items keyed by show name. The map is also the monitor held while checking for a
     * running item and starting a new one, so the check and the start happen as one step.
     */
    private HashMap<String, UploadItem> mUploadMap = null;
    /**
     * Finished items with status 4, keyed by show name and guarded by locking the map itself.
     */
    private HashMap<String, UploadItem> mCompleteUploadMap = null;

    private UploadCache cache = null;

    private ISystem sys = null;

    private UploadImpl(Dispatcher disp, ISystem system, DBUtils db)
    {
        super();
        mDispatcher = disp;
        sys = system;
        cache = new UploadCache(db);
        // Because reloaded unfinished items all come back paused, no upload restarts until
        // startTask, isFileUploaded or createTask submits one.
        mUploadMap = cache.queryAllUploading();
        mCompleteUploadMap = cache.queryAllUploaded();
    }
    
    public static IUpload getInstance(Dispatcher disp, ISystem system, DBUtils db)
    {
        if (null == sInstance)
        {
            sInstance = new UploadImpl(disp, system, db);
        }

        return sInstance;
    }

    public static SystemEventListener getSysInstance(Dispatcher disp, ISystem system, DBUtils db)
    {
        if (null == sInstance)
        {
            sInstance = new UploadImpl(disp, system, db);
        }

        return sInstance;
    }

    @Override
    public void createTask(UploadItem item)
    {
        // The row is written first so that later updates by file path can find it. The item is
        // then mapped, and submitTask starts it only if nothing else is running.
        cache.saveUpload(item);
        addUploadItem(item);
        submitTask(item);
    }

    // Status values: 1 uploading, 2 failed, 3 paused, 4 done, 5 pending
    @Override
    public int startTask(UploadItem item)
    {
        if (null == item)
        {
                // With no item given, starts the first pending item if nothing is running, and
                // returns 0 whether or not one started.
                submitTask();

            return 0;
        }

        // Returns 1 when the running item is paused, 2 when a pending item is pressed while
        // another runs and that one is paused, 3 when that pause fails, and 0 in every other case.
        if (1 == item.mStatus)
        {
            // pauseTask acts on whatever getCurrentItem returns, which need not be the item passed
            // in.
            if (null != getCurrentItem())
            {
                if (pauseTask())
                {
                    return 1;
                }
            }
        }
        else if (3 == item.mStatus)
        {
            // Set to pending before submitting, so if another upload is running the item waits as
            // 5 for a later submitTask() call; if nothing is running, submitTask sets it to 1
            // itself.
            item.mStatus = 5;
            updateUploadItem(item);
            if (submitTask(item))
            {
                item.mStatus = 1;
            }
        }
        else if (5 == item.mStatus)
        {
            if (null != getCurrentItem())
            {
                if (pauseTask())
                {
                    return 2;
                }
                else
                {
                    return 3;
                }
            }
            if (!submitTask(item))
            {
                return 0;
            }
            item.mStatus = 1;
        }
        else if (2 == item.mStatus)
        {
            item.mStatus = 5;
            updateUploadItem(item);
            // Resetting the count gives a failed item a fresh set of retries in taskFailed.
            item.failTimes = 0;
            if (submitTask(item))
            {
                item.mStatus = 1;
            }
        }
        return 0;

    }

    @Override
    public void pauseAllTask()
    {
        // Holding the map lock keeps submitTask from starting another item while these statuses
        // change.
        synchronized (mUploadMap)
        {
            pauseTask();
            Iterator<Map.Entry<String, UploadItem>> iter = mUploadMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, UploadItem> entry = iter.next();
                UploadItem item = entry.getValue();
                // The running item is also set to 3 here, so getCurrentItem returns null at once
                // even though its task only sees the cancel flag.
                if (5 == item.mStatus
                    || 1 == item.mStatus)
                {
                    item.mStatus = 3;
                }
            }
        }
    }


    public boolean pauseTask()
    {

        boolean result = false;
        if (null == getCurrentItem())
        {
            logger.e("cancel task null");
        }
        else
        {
        	// Only sets the cancel flag on the item; the upload thread is not interrupted here.
        	getCurrentItem().mIsCanceled = true;
            result = true;
        }
        return result;
    }

    @Override
    public void updateTask()
    {
        if (null != getCurrentItem())
        {
            // Writes the running item's current fields to its row, which is matched by file path.
            cache.updateUploadByFilePath(getCurrentItem());
        }
    }

    @Override
    public int isFileUploaded(String showName)
    {

        // Returns 1 for a finished file and 3 for an unknown name. It returns 2 for an unfinished
        // one after trying to start it, which does nothing if another upload is running.
        if (mCompleteUploadMap.containsKey(showName))
        {
            return 1;
        }
        else if (mUploadMap.containsKey(showName))
        {
        	submitTask(mUploadMap.get(showName));
            return 2;
        }
        else
        {
            return 3;
        }
    }

    @Override
    public ArrayList<UploadItem> getAllCompleteUploadItems()
    {
        // References are copied into a new list under the lock, so callers can iterate without
        // holding it, while the items themselves stay shared.
        ArrayList<UploadItem> uploadItems = new ArrayList<UploadItem>();
        synchronized (mCompleteUploadMap)
        {
            Iterator<Map.Entry<String, UploadItem>> iter = mCompleteUploadMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, UploadItem> entry = iter.next();
                UploadItem item = entry.getValue();
                uploadItems.add(item);
            }
        }
        return uploadItems;
    }

    @Override
    public ArrayList<UploadItem> getAllUploadItems()
    {
        ArrayList<UploadItem> uploadItems = new ArrayList<UploadItem>();
        synchronized (mUploadMap)
        {
            Iterator<Map.Entry<String, UploadItem>> iter = mUploadMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, UploadItem> entry = iter.next();
                UploadItem item = entry.getValue();
                uploadItems.add(item);
            }
        }
        return uploadItems;
    }

    @Override
    public int delTask(UploadItem item, int isSelectRight)
    {
        // A value of 0 targets the unfinished list; any other value targets the finished list and
        // returns 3.
        if (0 == isSelectRight)
        {
            if (1 == item.mStatus)
            {
                boolean flag = false;
                if (null != getCurrentItem())
                {
                    // While an upload runs, only the running item is flagged as deleted, and it
                    // stays in mUploadMap until taskDel runs for it. The row for the given item is
                    // deleted now. flag is true here, so 0 is returned.
                    flag = isDeled(getCurrentItem());
                    cache.deleteUploadByFilePath(item);
                    return (flag) ? 0 : 1;
                }
                else
                {
                    removeUploadingItem(item);
                    cache.deleteUploadByFilePath(item);
                    return 1;
                }
            }
            else
            {
                // An item that is not running is removed from the map and the database at once.
                removeUploadingItem(item);
                cache.deleteUploadByFilePath(item);
                return 2;
            }
        }
        else
        {
            removeUploadedItem(item);
            cache.deleteUploadByFilePath(item);
            return 3;
        }

    }

    public boolean isDeled(UploadItem item)
    {
    	boolean result = false;
        if (null != item)
        {
        	 item.mIsDeled = true;
            result = true;
        }
        else
        {
            logger.d("cancel task null");
        }
        return result;
    }

    public boolean submitTask(UploadItem item)
    {
        synchronized (mUploadMap)
        {
            // Refuses to start a second upload and leaves the item's status as it was.
            if (null != getCurrentItem())
            {
            	logger.e("--------------------------");
                return false;
            }else
            {
            	logger.e("-----------ddddd---------------");
            	// The status is set before mapping, so getCurrentItem sees this item as running
            	// and blocks other submissions.
            	item.mStatus = 1;
                UploadTask task = new UploadTask(item);
                task.setDownloadListener(this);
                addUploadItem(item);

                // Flags left over from an earlier cancel, failure, delete or finish are cleared,
                // so the new task starts with none of them set.
                item.mIsCanceled = false;
                item.mIsFailed = false;
                item.mIsDeled = false;
                item.mIsOver = false;
	            // The thread starts while the lock is still held, so a callback that locks
	            // mUploadMap waits until this method returns.
	            new Thread(task).start();
	            return true;
            }
            
        }

    }

    // Starts the first pending item when nothing is uploading
    public boolean submitTask()
    {

        synchronized (mUploadMap)
        {
            if (null != getCurrentItem())
            {
                return false;
            }

            // HashMap iteration order decides which pending item starts, not the order in which
            // items were added.
            Iterator<Map.Entry<String, UploadItem>> iter = mUploadMap.entrySet().iterator();
            UploadItem item = null;
            while (iter.hasNext())
            {
                Map.Entry<String, UploadItem> entry = iter.next();
                item = entry.getValue();
                if (5 == item.mStatus)
                {
                    item.mStatus = 1;
                    UploadTask task = new UploadTask(item);
                    task.setDownloadListener(this);
                    addUploadItem(item);

                    item.mIsCanceled = false;
                    item.mIsFailed = false;
                    item.mIsDeled = false;
                    item.mIsOver = false;
                    new Thread(task).start();
                    return true;
                }
            }

        }
        return false;

    }

    public void addCompleteUploadItem(UploadItem item)
    {
        synchronized (mCompleteUploadMap)
        {
            mCompleteUploadMap.put(item.mShowName, item);
        }
    }

    public void removeUploadedItem(UploadItem item)
    {
        synchronized (mCompleteUploadMap)
        {
            if (mCompleteUploadMap.containsKey(item.mShowName))
            {
                mCompleteUploadMap.remove(item.mShowName);
            }
        }
    }

    public void addUploadItem(UploadItem item)
    {
        synchronized (mUploadMap)
        {
            mUploadMap.put(item.mShowName, item);
        }
    }

    public void removeUploadingItem(UploadItem item)
    {
        synchronized (mUploadMap)
        {
            if (mUploadMap.containsKey(item.mShowName))
            {
                mUploadMap.remove(item.mShowName);
            }
        }
    }

    public void updateUploadItem(UploadItem item)
    {
        synchronized (mUploadMap)
        {
            if (mUploadMap.containsKey(item.mShowName))
            {
                // Only items already present are put again, so an item removed by a delete or a
                // completion is not brought back.
                mUploadMap.put(item.mShowName, item);
            }
        }
    }

    @Override
    public void taskCanceled(UploadTask task)
    {
        logger.v("taskCanceled() ---> Enter");

        if (hasUploadTask(task))
        {
            // The row and the map keep whatever status the task left on the item.
            cache.updateUploadByFilePath(task.getUploadItem());
            updateUploadItem(task.getUploadItem());
		    mDispatcher.sendMessage(mDispatcher.obtainMessage(4003, task.getUploadItem()));
        }
        logger.v("taskCanceled() ---> Exit");

    }

    @Override
    public synchronized void taskCompleted(UploadTask task)
    {
        logger.v("taskCompleted() ---> Enter");
        if (hasUploadTask(task))
        {
            cache.updateUploadByFilePath(task.getUploadItem());
            // The item is added to the finished map before it leaves the unfinished one, so
            // between the two steps it is in both maps rather than in neither.
            addCompleteUploadItem(task.getUploadItem());
            removeUploadingItem(task.getUploadItem());
            mDispatcher.sendMessage(mDispatcher.obtainMessage(4006, task.getUploadItem()));
        }

        logger.v("taskCompleted() ---> Exit");
    }

    @Override
    public synchronized void taskFailed(UploadTask task)
    {
        logger.v("taskFailed() ---> Enter");
        if (hasUploadTask(task))
        {
            // failTimes counts earlier failures. Starting from 0, the first three failures are
            // retried and the fourth marks the item failed (2).
            if (task.getUploadItem().failTimes >= 3)
            {
                task.getUploadItem().mStatus = 2;
                cache.updateUploadByFilePath(task.getUploadItem());
                updateUploadItem(task.getUploadItem());
                mDispatcher.sendMessage(mDispatcher.obtainMessage(4005, task.getUploadItem()));
            }else
            {
            	// The item is removed first so that, if it still has status 1, getCurrentItem does
            	// not find it and block its own resubmission. submitTask puts it back in the map.
            	removeUploadingItem(task.getUploadItem());
            	if (!submitTask(task.getUploadItem()))
            	{
            	    // Another upload is running, so the item is added back as pending to start
            	    // later.
            	    task.getUploadItem().mStatus = 5;
            	    addUploadItem(task.getUploadItem());
            	}
            }
            task.getUploadItem().failTimes++;
        }
        logger.v("taskFailed() ---> Exit");
    }

    @Override
    public synchronized void taskProgress(UploadTask task)
    {
        logger.v("taskProgress() ---> Enter");
        if (hasUploadTask(task))
        {
        	 logger.d(1);
            mDispatcher.sendMessage(mDispatcher.obtainMessage(4004, task.getUploadItem()));
        }
        logger.v("taskProgress() ---> Exit");

    }

    @Override
    public synchronized void taskStarted(UploadTask task)
    {
        logger.v("taskStarted() ---> Enter");
        if (hasUploadTask(task))
        {
            mDispatcher.sendMessage(mDispatcher.obtainMessage(4002, task.getUploadItem()));
        }
        logger.v("taskStarted() ---> Exit");
    }

    @Override
    public void taskDel(UploadTask task)
    {
        logger.v("taskDel() ---> Enter");
        if (hasUploadTask(task))
        {
        	removeUploadingItem(task.getUploadItem());
            cache.deleteUploadByFilePath(task.getUploadItem());
            mDispatcher.sendMessage(mDispatcher.obtainMessage(4007, task.getUploadItem()));
        }
        logger.v("taskDel() ---> Exit");
    }

    @Override
    public void taskExists(UploadTask task)
    {
        logger.v("taskExists() ---> Enter");
        if (hasUploadTask(task))
        {
        	// Removes the item from the map only; its database row is kept.
        	removeUploadingItem(task.getUploadItem());
            mDispatcher.sendMessage(mDispatcher.obtainMessage(4008, task.getUploadItem()));
        }
        logger.v("taskExists() ---> Exit");
    }

    @Override
    public void taskNoSdcard(UploadTask task)
    {
        logger.v("taskNoSdcard() ---> Enter");
        if (hasUploadTask(task))
        {
        	// Marked failed with no retry, unlike taskFailed.
        	task.getUploadItem().mStatus= 2;
            cache.updateUploadByFilePath(task.getUploadItem());
            updateUploadItem(task.getUploadItem());
            mDispatcher.sendMessage(mDispatcher.obtainMessage(4009, task.getUploadItem()));
        }
        logger.v("taskNoSdcard() ---> Exit");
    }

    @Override
    public void taskNoSpace(UploadTask task)
    {
        logger.v("taskNoSpace() ---> Enter");
        if (hasUploadTask(task))
        {
            task.getUploadItem().mStatus= 2;
            cache.updateUploadByFilePath(task.getUploadItem());
            updateUploadItem(task.getUploadItem());
            mDispatcher.sendMessage(mDispatcher.obtainMessage(4010, task.getUploadItem()));
        }
        logger.v("taskNoSpace() ---> Exit");
    }

    public boolean hasUploadTask(UploadTask task)
    {
        boolean bool = false;
        synchronized (mUploadMap)
        {
            // Matches by show name only, so a different item object with the same name also
            // counts.
            if (mUploadMap.containsKey(task.getUploadItem().mShowName))
            {
                bool = true;
            }
        }
        return bool;
    }

    @Override
    public void handleSystemEvent(Message msg)
    {
        if (2 == msg.what)
        {
            int type = ((Integer)msg.obj).intValue();
        }
    }

    /**
     * Returns the first item with status 1, or null. This method locks mUploadMap itself; the
     * submitTask variants call it while already holding mUploadMap.
     */
    public UploadItem getCurrentItem()
    {
        synchronized (mUploadMap)
        {
            // Returns the first match in HashMap order, so if several items have status 1, which
            // one comes back is not fixed.
            Iterator<Map.Entry<String, UploadItem>> iter = mUploadMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, UploadItem> entry = iter.next();
                UploadItem item = entry.getValue();
                if (1 == item.mStatus)
                {
                    return item;
                }
            }

            return null;
        }
    }

}
