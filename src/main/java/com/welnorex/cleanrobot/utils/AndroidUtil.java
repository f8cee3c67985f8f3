/*
 * Stateless static helpers: the app language from the shared-preference cache, a restart of the
 * app on one screen, and the display's size and density from the context's resources.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Static helpers for the app language and the screen size.
 */
public class AndroidUtil {

    /**
     * The language chosen in ActivityLanguage ("zh" or "en"), else the system's. Never null.
     */
    public static String getAppLanguage(Context context) {
        // An empty or missing stored value falls back to the system locale's language code.
        String language = SharedPreferenceUtil.getFromCache(context, "appConfigue", UrlInfo.app_language);
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        return language == null ? "" : language;
    }

    /**
     * Starts cls as the only activity of a new task, which ends every screen open before.
     */
    public static void restartApp(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Factor from dp to pixels: a screen 480 pixels wide at density 1.5 is 320 dp wide.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
