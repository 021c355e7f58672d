/*
 * Pairs a notice type string with an arbitrary notice object, both public.
 */
package com.cmcc.mv.ui.other;

public class Info {
    public String noticeType;
    public Object notice;
    public Info(String noticeType, Object notice){
        this.noticeType = noticeType;
        this.notice = notice;
    }
}
