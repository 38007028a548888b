package com.ls2021.androidinforecover.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸; init must run before the widths are read.
 */
public class ScreenUtil {
    private static int screenWidth;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is read once, so a later rotation does not update it.
        screenWidth = dm.widthPixels;
    }

    /**
     * Dialogs take 80% of the screen width.
     */
    public static int getDialogWidth() {
        // A 1080-pixel wide screen gives 864; the result is 0 before init.
        return (int) (screenWidth * 0.8f);
    }
}
