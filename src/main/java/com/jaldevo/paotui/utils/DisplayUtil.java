/*
 * Reads the screen width in pixels from the system Resources, so callers need no Context.
 */
package com.jaldevo.paotui.utils;

import android.content.res.Resources;

public class DisplayUtil {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
