/*
 * Parses server JSON for notifications and widgets. Each Analy method wraps the text as the value
 * of a Results key, reads one array from it and leaves its findings in fields read back through
 * the getters. AnalyNotificationJson only counts entries and records the first name and the latest
 * publishTime. AnalyWidgetsJson rebuilds m_msgList with one CMsgElement per entry. getMsgList
 * returns that same list object, which the next AnalyWidgetsJson call clears and refills.
 */
package com.calnolor.video.widgets;

import com.calnolor.video.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CJsonAnalysis
{

    private JSONObject jsonObject = null;

    private List<CMsgElement> m_msgList = new ArrayList<>();

    String contentName = null;

    String phoneNumber = null;

    int nCategoryID = 6;

    String lastUpTime = null;

    String firstNewsName = null;

    public String getFirstNewsName()
    {
        return firstNewsName;
    }

    public String getlastUpTime()
    {
        return lastUpTime;
    }

    public int getCategoryID()
    {
        return nCategoryID;
    }

    public List<CMsgElement> getMsgList()
    {
        return m_msgList;
    }

    public int AnalyNotificationJson(String strJsonContent)
    {
        int nCountNumber = 0;

        firstNewsName = null;

        try
        {
            // After wrapping, getJSONObject only accepts input that is itself a JSON object and
            // throws JSONException for anything else.
            strJsonContent = "{\"Results\":" + strJsonContent + "}\n";
            jsonObject = new JSONObject(strJsonContent)
                    .getJSONObject("Results");
            JSONArray arraySubContent = jsonObject.getJSONArray("contents");
            // Reset before the loop, so the first non-empty publishTime becomes the starting
            // maximum.
            lastUpTime = "";// 清空

            for (int i = 0; i < arraySubContent.length(); i++)
            {
                JSONObject objSubContent = (JSONObject) arraySubContent.opt(i);
                if (objSubContent != null)
                {
                    String name = objSubContent.getString("name");
                    String updateTime = objSubContent.getString("publishTime");
                    // Times compare as strings, so "9" beats "10"; the largest value seen becomes
                    // lastUpTime.
                    if (updateTime.compareTo(lastUpTime) > 0)
                        lastUpTime = updateTime;
                    if (firstNewsName == null)
                        firstNewsName = name;
                    nCountNumber++;
                }

            }

            Util.Trace("CJsonList get Notification number:" + nCountNumber);

        }
        catch (JSONException ex)
        {
            // -1 marks a parse failure or an entry missing name or publishTime; lastUpTime and
            // firstNewsName keep whatever the loop had set.
            nCountNumber = -1;
        }

        return nCountNumber;
    }

    public boolean AnalyWidgetsJson(String strJsonContent)
    {
        boolean bReturn = true;
        try
        {
            strJsonContent = "{\"Results\":" + strJsonContent + "}\n";
            jsonObject = new JSONObject(strJsonContent)
                    .getJSONObject("Results");

            JSONArray arraySubContent = jsonObject.getJSONArray("widget");

            m_msgList.clear();

            for (int i = 0; i < arraySubContent.length(); i++)
            {
                JSONObject subJsonContent = (JSONObject) arraySubContent
                        .opt(i);
                if (subJsonContent != null)
                {
                    String contentParam = subJsonContent.getString("contparam");
                    String cName = subJsonContent.getString("contentName");

                    String cImage = subJsonContent.getString("img");

                    // contparam becomes the element's content and contentName its name.
                    CMsgElement element = new CMsgElement(cName, contentParam, cImage);

                    m_msgList.add(element);
                }

            }

            Util.Trace("AnalyWidgetsJson get widgets number:" + m_msgList.size());

        }
        catch (JSONException ex)
        {
            // A failure in any entry empties the whole list, so callers see either all widgets or
            // none.
            m_msgList.clear();

            bReturn = false;
        }

        return bReturn;
    }
}
