/*
 * Stores upload records in one SQLite table through DBUtils and rebuilds UploadItem objects from
 * its rows. Each public method opens the database, runs one statement and closes it again in a
 * finally block, so callers need no setup and no connection stays open between calls. Exceptions
 * are logged and become -1, null, an empty map or no action. Lookup, update and delete find rows
 * by upload file path, while the two bulk queries split rows on whether the status equals 4 and
 * return maps keyed by show name.
 */
package com.cmcc.mv.cs.iupload;

import android.content.ContentValues;
import android.database.Cursor;

import com.cmcc.mv.cs.controller.MyLogger;
import com.cmcc.mv.cs.iutil.DBUtils;
import com.cmcc.mv.cs.model.UploadItem;

import java.util.HashMap;
import java.util.List;

public class UploadCache
{
    private final MyLogger logger = MyLogger.getLogger();

    /**
     * Table name used by the create statement and by every save, query, update and delete.
     */
    public static final String NAME = "uploadItem";
    
    public static final String ID = "_id";

    public static final String FILEURL = "uploadFileUrl";

    public static final String SHOWNAME = "uploadShowName";

    public static final String STATUS = "uploadStatus";

    public static final String PROGRESS = "uploadProgress";

    public static final String UPLOADFILEPATH = "mUploadFilePath";
    
    public static final String UPLOADPARAM = "uploadParam";

    /**
     * Creates the table only when it is absent, so it can run on every start. All data columns are
     * text; status and progress are read back with getInt, which relies on SQLite converting the
     * text to an integer.
     */
    public static final String SQLNAME =
        "CREATE TABLE IF NOT EXISTS " + NAME + 
        "( _id integer primary key autoincrement," + 
        FILEURL + " text, " + SHOWNAME + " text, " + STATUS + " text ," + 
        PROGRESS + " text ," + UPLOADPARAM + " text, " + UPLOADFILEPATH + " text);"; 

    /**
     * Shared helper that each method opens and closes around its own operation.
     */
    private DBUtils db = null;

    public UploadCache(DBUtils db)
    {
        super();
        this.db = db;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public static ContentValues uploadToContentValues(UploadItem upload)
    {
        // The _id column is never put here, so an insert gets an autoincrement id and an update
        // leaves the existing id unchanged.
        ContentValues values = new ContentValues();
        values.put(STATUS, upload.mStatus);
        values.put(SHOWNAME, upload.mShowName);
        values.put(FILEURL, upload.mUrl);
        values.put(PROGRESS, upload.mProgress);
        values.put(UPLOADFILEPATH, upload.mUploadFilePath);
        values.put(UPLOADPARAM, upload.uploadParam);
        
        return values;
    }

    public long saveUpload(UploadItem upload)
    {
        // Stays -1 when the save throws, so callers can tell a failed insert from a stored row id.
        long id = -1;
        try
        {
            db.open();
            logger.d("----save----uplado---");
            id = db.save(NAME, uploadToContentValues(upload));
        }
        catch (Exception e)
        {
            logger.e(e);
        }
        finally
        {
            // Runs even when open or save throws, so the helper is closed after every attempt.
            db.close();
        }
        return id;
    }
    public UploadItem queryUploadByFilePath(UploadItem upload)
    {
        UploadItem item = null;
        if (null == upload)
        {
            return item;
        }

        Cursor cursor = null;
        try
        {
            db.open();
            // The indexes 0 to 6 read below follow the order of this projection. The path is
            // escaped so that a quote inside it cannot end the literal early.
            cursor = db.query(NAME, new String[]{ID, FILEURL, STATUS, SHOWNAME, PROGRESS, UPLOADFILEPATH, UPLOADPARAM}, UPLOADFILEPATH + "='"
                    + escapeSql(upload.mUploadFilePath) + "'");
            // Only the row at the cursor's current position is read, so when several rows share a
            // path just one is returned. With no match the result stays null.
            if (cursor.getCount() > 0)
            {
                item = new UploadItem();
                item.mId = cursor.getLong(0);
                item.mUrl = cursor.getString(1);
                item.mStatus = cursor.getInt(2);
                item.mShowName = cursor.getString(3);
                item.mProgress = cursor.getInt(4);
                item.mUploadFilePath = cursor.getString(5);
                item.uploadParam = cursor.getString(6);
            }
            cursor.close();
        }
        catch (Exception e)
        {
            logger.e(e);
        }
        finally
        {
            db.close();
        }
        return item;
    }

    public HashMap<String, UploadItem> queryAllUploading()
    {
        HashMap<String, UploadItem> itemMap = new HashMap<String, UploadItem>();

        Cursor cursor = null;
        try
        {
            db.open();

            // Matches every row whose status text is not 4, which loads all records that have not
            // finished.
            cursor = db.query(NAME, new String[]{ID, FILEURL, STATUS, SHOWNAME, PROGRESS, UPLOADFILEPATH, UPLOADPARAM}, STATUS + "<>'" + 4 + "'");
            if (cursor.getCount() > 0)
            {
                do
                {
                    UploadItem item = new UploadItem();

                    item.mId = cursor.getLong(0);
                    item.mUrl = cursor.getString(1);
                    // The stored status is not copied: every reloaded item starts as paused (3),
                    // so nothing counts as running until it is submitted again.
                    item.mStatus = 3;
                    item.mShowName = cursor.getString(3);
                    item.mProgress = cursor.getInt(4);
                    item.mUploadFilePath = cursor.getString(5);
                    item.uploadParam = cursor.getString(6);

                    // The map is keyed by show name, so when two rows have the same name only the
                    // later one is kept.
                    itemMap.put(item.mShowName, item);
                    // Steps one row forward; the loop ends once the cursor passes the last row, so
                    // three rows give three passes.
                    cursor.move(1);
                }
                while (!cursor.isAfterLast());
                
            }
            cursor.close();
        }
        catch (Exception e)
        {
            logger.e(e);
        }
        finally
        {
            db.close();
        }
        return itemMap;
    }

    public HashMap<String, UploadItem> queryAllUploaded()
    {
        HashMap<String, UploadItem> itemMap = new HashMap<String, UploadItem>();

        Cursor cursor = null;
        try
        {
            db.open();

            // Loads only rows whose status is 4, keeping the stored status on each item.
            cursor = db.query(NAME, new String[]{ID, FILEURL, STATUS, SHOWNAME, PROGRESS, UPLOADFILEPATH, UPLOADPARAM}, STATUS + "='" + 4 + "'");
            if (cursor.getCount() > 0)
            {
                do
                {
                    UploadItem item = new UploadItem();
                    item.mId = cursor.getLong(0);
                    item.mUrl = cursor.getString(1);
                    item.mStatus = cursor.getInt(2);
                    item.mShowName = cursor.getString(3);
                    item.mProgress = cursor.getInt(4);
                    item.mUploadFilePath = cursor.getString(5);
                    item.uploadParam = cursor.getString(6);

                    itemMap.put(item.mShowName, item);
                    cursor.move(1);
                }
                while (!cursor.isAfterLast());
                
            }
            cursor.close();
        }
        catch (Exception e)
        {
            logger.e(e);
        }
        finally
        {
            db.close();
        }
        return itemMap;
    }

    public void deleteUploadByFilePath(UploadItem upload)
    {
        // A null item is ignored and the database is never opened.
        if (null != upload)
        {
            try
            {
                db.open();
                db.delete(NAME, UPLOADFILEPATH + "='" + escapeSql(upload.mUploadFilePath)+"'");
            }
            catch (Exception e)
            {
                logger.e(e);
            }
            finally
            {
                db.close();
            }

        }
    }

    public void deleteUploadByFilePathList(List<UploadItem> upList)
    {
        // A null or empty list does nothing; otherwise each item gets its own open, delete and
        // close.
        if (null != upList && 0 != upList.size())
        {
            for (UploadItem upload : upList)
            {
                if (null != upload)
                {
                    try
                    {
                        db.open();
                        db.delete(NAME, UPLOADFILEPATH + "='" + escapeSql(upload.mUploadFilePath)+"'");
                    }
                    catch (Exception e)
                    {
                        logger.e(e);
                    }
                    finally
                    {
                        db.close();
                    }
                }
                else
                {
                    // Stops at the first null entry, so for a list of A, null, B only the row for
                    // A is deleted.
                    return;
                }
            }
        }
    }


    public void updateUploadByFilePath(UploadItem upload)
    {
        try
        {
            db.open();
            // Rows are found by the item's current path, and every data column, the path included,
            // is overwritten with the item's values. A null item throws inside the try and is only
            // logged.
            db.update(NAME, UPLOADFILEPATH + "='" + escapeSql(upload.mUploadFilePath)+"'", uploadToContentValues(upload));
        }
        catch (Exception e)
        {
            logger.e(e);
        }
        finally
        {
            db.close();
        }
    }
}
