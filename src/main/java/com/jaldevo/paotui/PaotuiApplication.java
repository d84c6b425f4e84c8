/*
 * Application entry point that initializes the SPUitl helper with the application context as soon
 * as the process starts.
 */
package com.jaldevo.paotui;

import android.app.Application;

import com.jaldevo.paotui.utils.SPUitl;

public class PaotuiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //SPUitl 需要 Context
        SPUitl.init(this);
    }
}
