/*
 * Declares the storage operations the app relies on for browse history, reservation records and
 * SMS cache index entries. Each group has its own save, query and delete calls. History and
 * messages can also be deleted in bulk by passing a list of records. A reservation lookup by
 * paramUrl returns plain strings rather than model objects.
 */
package com.cmcc.mv.cs.port;

import com.cmcc.mv.cs.model.History;
import com.cmcc.mv.cs.model.Message;
import com.cmcc.mv.cs.model.Reserve;

import java.util.ArrayList;
import java.util.List;

/**
 * Two SMS methods take a boolean flag and updateSmsCacheIndexByUrlHashCode returns a Message, so
 * callers receive the record keyed by that int hash.
 */
public interface IDatabase {

    /**
     * 保存浏览项
     */
    public abstract void saveOrUpdateHistory(History history);

    /**
     * 保存浏览记录
     */
    public abstract void saveHistory(History history);

    /**
     * 查找浏览记录的所有子项
     */
    public abstract List<History> queryAllHistoryOrderBy();

    /**
     * 按条件删除浏览记录
     */
    public abstract void deleteHistoryByParamUrl(String paramUrl);


    /**
     * 按条件列表删除记录
     */
    public abstract void deleteHistoryByList(List<History> list);

    /**
     * 按条件查找预约记录
     */
    public abstract List<String> queryReserveByMultiParamUrl(String paramUrl);

    /**
     * 删除预约记录
     */
    public abstract void deleteOutTimeReserve();


    /** SmsCacheIndex SqlLite Start **/
    public abstract ArrayList<Message> queryAllSmsCacheIndexOrderBy(String resultCode);

    /**
     * 删除所有SmsCacheIndex
     */
    public abstract void deleteSmsCacheIndexAll();

    /**
     * 删除SmsCacheIndex
     */
    public abstract void deleteSmsCacheIndexByTName(Message message, boolean flag);

    /**
     * 保存SmsCacheIndex
     */
    public abstract long saveSmsCacheIndex(Message dataBean, boolean flag);

    /**
     * 修改SmsCacheIndex
     */
    public abstract Message updateSmsCacheIndexByUrlHashCode(int urlHashCode, String number);

    /**
     * 按列表删除短信记录
     */
    public abstract void deleteSmsByList(List<Message> messages);

    /**
     * 按条件查询SMS短信
     */
    public abstract Message querySmsCacheIndexByUrlHashCode(int urlHashCode);

    /** 预约(APPOINTMENT)表的操作 **/

    /**
     * 保存预约表
     */
    public abstract long saveReserve(Reserve reserve);
}
