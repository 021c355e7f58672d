package com.ixvevik.player;

import android.content.Context;

import com.ixvevik.player.MGLogUtil.MGLog;

/**
 * Stand-in for the player maker's licence check, which asks the maker's licence server whether
 * the app's user and code may use the player. That server can't be had, and a licence server's
 * stand-in refuses: every check here fails, whatever user and code are set.
 */
public class VerifyPlayer {
    private String user;

    public void setVerifyCode(String user, String code) {
        this.user = user;
    }

    public boolean verifySuccessOrFail(Context context) {
        MGLog.w("VerifyPlayer", "licence refused for " + user);
        return false;
    }
}
