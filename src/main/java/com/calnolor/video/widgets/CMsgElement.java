/*
 * Holds one widget entry as three strings, name, content and image, set by the constructor or
 * SetElement and read back through the getters.
 */
package com.calnolor.video.widgets;

public class CMsgElement
{
    public CMsgElement(String msgName, String msgContent, String msgImage)
    {
        strMsgName = msgName;
        strMsgContent = msgContent;
        strMsgImage = msgImage;
    }
    
    /**
     * Leaves all three fields null until SetElement is called.
     */
    public CMsgElement()
    {
        
    }
    public void SetElement(String msgName, String msgContent, String msgImage)
    {
        strMsgName = msgName;
        strMsgContent = msgContent;
        strMsgImage = msgImage;
    }
    
    public String getMsgName()
    {
        return strMsgName;
    }
    
    public String getMsgContent()
    {
        return strMsgContent;
    }
    
    public String getMsgImage()
    {
        return strMsgImage;
    }

    private String strMsgName ;
    private String strMsgContent ;
    private String strMsgImage ;
}
