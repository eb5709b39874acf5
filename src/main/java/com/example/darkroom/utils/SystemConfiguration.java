package com.example.darkroom.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings shared by the screens.
 */
public class SystemConfiguration {

    /**
     * ICON_LIGHT is the only value.
     */
    public enum IconColor {
        ICON_LIGHT
    }

    /**
     * Makes the status bar transparent and lays the content out under it. Leaving out
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR keeps the status bar icons light.
     */
    public static void setTransparentStatusBar(Activity activity, IconColor iconColor) {
        Window window = activity.getWindow();
        // Without this flag, setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN draws the content under the status bar. LAYOUT_STABLE keeps the insets
        // the same when bars show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
