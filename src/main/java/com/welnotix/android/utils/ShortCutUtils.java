/*
 * Pins home screen shortcuts through the AndroidX ShortcutManagerCompat, and checks for the app's
 * own shortcut through the platform ShortcutManager. Both addShortcut overloads build a
 * ShortcutInfoCompat with an explicit intent and pass it to requestPin. requestPin does nothing
 * when the launcher cannot pin. The app shortcut uses the fixed id that hasShortcut looks for.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * 桌面快捷方式
 */
public class ShortCutUtils {

    /** Id of the app's own launcher shortcut. */
    private static final String APP_SHORTCUT_ID = "app_main";

    /** 桌面上是否已有应用的快捷方式（系统不提供查询时视为没有） */
    public static boolean hasShortcut(Context context) {
        // Below API 26, or without a ShortcutManager, the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null) {
                for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                    if (APP_SHORTCUT_ID.equals(info.getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** 添加应用的快捷方式，打开指定页面 */
    public static void addShortcut(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.setAction(Intent.ACTION_MAIN);
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // Because the id is fixed, repeated requests refer to the same shortcut, the one
        // hasShortcut finds.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, APP_SHORTCUT_ID)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, context.getApplicationInfo().icon))
                .setIntent(intent)
                .build();
        requestPin(context, info);
    }

    /** 添加打开某个页面（如直播间）的快捷方式，图标为给定图片 */
    public static void addShortcut(Context context, Bitmap icon, Class<?> target, String name) {
        Intent intent = new Intent(context, target);
        intent.setAction(Intent.ACTION_VIEW);
        // The id joins the page's simple class name and the label. Two shortcuts with the same
        // label to the same page share an id.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, target.getSimpleName() + "_" + name)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(intent)
                .build();
        requestPin(context, info);
    }

    private static void requestPin(Context context, ShortcutInfoCompat info) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // The callback is null, so nothing here learns whether the user accepted the pin.
            ShortcutManagerCompat.requestPinShortcut(context, info, null);
        }
    }
}
