/*
 * Declares platform-level hooks: setup with a Dispatcher and an Android Context, checking and
 * opening DC, and exiting the app. The constants number the supported system variants 0 to 3.
 */
package com.cmcc.mv.cs.port;

import android.content.Context;

import com.cmcc.mv.cs.controller.Dispatcher;

public interface ISystem {
    static final int SYSTEM_TYPE_OPHONE = 0;     //oPhone
    static final int SYSTEM_TYPE_ANDROID = 1;    //Andriod
    static final int SYSTEM_TYPE_HTC_2_2 = 2;    //HTC 2.2特殊机型
    public static final int SYSTEM_TYPE_MOTO_2_3 = 3;   //MOTO_2_3

    public abstract void init(Dispatcher dispatcher, Context context);

    public abstract boolean isDCOpened();

    public abstract void openDC();

    public abstract void exitMobileVideoApplication();
}
