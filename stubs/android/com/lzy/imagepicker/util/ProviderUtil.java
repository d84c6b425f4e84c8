// Stand-in for com.lzy.imagepicker.util.ProviderUtil (an outside library that no registry serves).
// Only what the app calls: the authority of the app's FileProvider (as the manifest gives it).
package com.lzy.imagepicker.util;

import android.content.Context;

public class ProviderUtil {

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}
