/*
 * Shared string constants for the WLAN client: version, log file path, preference keys, the
 * network name and the server reply codes, which are kept as strings.
 */
package com.calnolor.video.g3wlan.client;

public class Constant
{
    public static final String VERSION = "1.0";
    /**
     * Fixed absolute path on external storage.
     */
    public static final String LOG_FILE = "/sdcard/Dresden.log";  
    public static final String ACCOUNT ="account"; 
    public static final String WLAN_TYPE ="wlantype";    
    public static final String AUTO_START = "auto_start"; // 是否开机自动启动开关
    public static final String PREF_AUTO_START = "pref_auto_start"; // 设置页面的key
    
    public static final String  CMCC = "CMCC"; 
     
    public static final String LOGIN_SUCCESSFUL = "-2"; // 登录成功时服务器回复的错误值
    public static final String XML_FAILED = "-1"; // XML解析失败错误码
}
