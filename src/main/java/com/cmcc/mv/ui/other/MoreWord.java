/*
 * Pairs a key string with a list of strings kept in recommd, both public.
 */
package com.cmcc.mv.ui.other;

import java.util.List;

public class MoreWord {
    public String key;
    public List<String> recommd;
    public MoreWord(String key, List<String> recommd){
        this.key = key;
        this.recommd = recommd;
    }
}
