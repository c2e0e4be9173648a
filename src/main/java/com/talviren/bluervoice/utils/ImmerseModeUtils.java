/*
 * Makes an activity's status and navigation bars translucent on API 19 and up, and measures those
 * bars so that views can be moved clear of them. setImmerseMode sets the window flags.
 * applyTopMargin and applyTopPadding then add the status bar height to each view's top margin or
 * padding, and clearTranslucentFlag removes the navigation flag again. Heights come from the
 * visible display frame or, failing that, from platform resources read by name or by reflection.
 * Below API 19 nothing changes and the status bar height is 0.
 */
package com.talviren.bluervoice.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * --------------------沉浸模式(是全屏显示而不是沉浸模式)--------------------<br>
 * 该工具类 目前可做的只有在Android4.4以上的版本中将系统状态栏设置为透明色，并且获取状态栏高度<br>
 * --------------------沉浸模式(是全屏显示而不是沉浸模式)--------------------<br>
 *
 */
public class ImmerseModeUtils {

    /**
     * 开启沉浸模式
     *
     * @param activity
     */
    public static void setImmerseMode(Activity activity) {
        setTranslucentFlags(activity, true);
    }

    /**
     * 设置沉浸模式的flag
     *
     * @param activity
     * @param on       是否设置沉浸模式
     */
    @TargetApi(19)
    private static void setTranslucentFlags(Activity activity, boolean on) {
        // The status flag is set both on the fetched params and through addFlags, and
        // setAttributes then writes the params back; the navigation flag goes only through
        // addFlags and clearFlags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();

            WindowManager.LayoutParams winParams = window.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

            if (on) {
                winParams.flags |= bits;
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                winParams.flags &= ~bits;
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            window.setAttributes(winParams);
        }
    }

    /**
     * 设置顶部高度或者底部高度，如遇到布局延伸至不该延伸至的区域适用
     *
     * @param activity
     * @param needApplyTop        是否应用顶部高度
     * @param needApplyBottom     是否应用底部高度
     * @param needClearStrangeMap
     * @param views               要延伸区域的View
     */
    @TargetApi(19)
    private static void applyInsets(Activity activity, boolean needApplyTop, boolean needApplyBottom,
                                    boolean needClearStrangeMap, View... views) {
        // Null or empty varargs do nothing, and null entries inside are skipped.
        if (views == null || views.length < 1) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (View view : views) {
                if (view == null) {
                    continue;
                }
                // Heights are looked up again for every view; the navigation bar height is 0 when
                // no bar is detected.
                int top = (needApplyTop ? getStatusBarHeight(activity) : 0);
                int bottom = (needApplyBottom ? getNavigationBarHeight(activity) : 0);
                // Only views whose layout params support margins are moved; other views are left
                // unchanged without notice.
                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // Clearing replaces all four margins and zeroes left and right. Otherwise the
                    // heights are added to the existing margins, so repeated calls accumulate: a
                    // 24 px status bar over a 10 px top margin gives 34, then 58.
                    if (needClearStrangeMap) {
                        p.setMargins(0, top, 0, bottom);
                    } else {
                        p.setMargins(p.leftMargin, p.topMargin + top, p.rightMargin, p.bottomMargin + bottom);
                    }
                    // Changing the params object in place does not by itself schedule a layout, so
                    // one is requested.
                    view.requestLayout();
                }
            }
        }
    }

    /**
     * 应用顶部的高度
     *
     * @param activity
     * @param views
     */
    @TargetApi(19)
    public static void applyTopMargin(Activity activity, View... views) {
        // Adds the status bar height to the existing top margin only; bottom and side margins stay
        // unchanged.
        applyInsets(activity, true, false, false, views);
    }

    /**
     * 清楚沉浸模式的flag
     *
     * @param activity
     */
    @TargetApi(19)
    public static void clearTranslucentFlag(Activity activity) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        // Only FLAG_TRANSLUCENT_NAVIGATION is cleared; the translucent status flag set by
        // setImmerseMode stays on.
        Window win = activity.getWindow();
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * 设置顶部高度或者底部高度，如遇到布局延伸至不该延伸至的区域适用
     *
     * @param activity
     * @param needApplyTop        是否应用顶部高度
     * @param needApplyBottom     是否应用底部高度
     * @param needClearStrangeMap
     * @param views               要延伸区域的View
     */
    @TargetApi(19)
    private static void applyPadding(Activity activity, boolean needApplyTop, boolean needApplyBottom,
                                     boolean needClearStrangeMap, View... views) {
        if (views == null || views.length < 1) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Unlike applyInsets, the heights are computed once and shared by all views.
            int top = (needApplyTop ? getStatusBarHeight(activity) : 0);
            int bottom = (needApplyBottom ? getNavigationBarHeight(activity) : 0);
            for (View view : views) {
                if (view != null) {
                    // The rules match the margin version: clearing zeroes left and right padding,
                    // and otherwise the offset accumulates across calls.
                    if (needClearStrangeMap) {
                        view.setPadding(0, top, 0, bottom);
                    } else {
                        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + top, view.getPaddingRight(),
                                view.getPaddingBottom() + bottom);
                    }
                }
            }
        }
    }

    /**
     * 应用顶部的高度
     *
     * @param activity
     * @param views
     */
    @TargetApi(19)
    public static void applyTopPadding(Activity activity, View... views) {
        applyPadding(activity, true, false, false, views);
    }

    /**
     * 获取系统状态栏的高度
     *
     * @return 顶部状态栏的高度
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusHeight = 0;
        /**
         * 获取状态栏高度的方法有两种 ;
         * one:
         * 1、使用 View 的方法 getWindowVisibleDisplayFrame(Rect outRect) 得到可见区域
         * 2、使用Rect的top属性得到状态栏的高度
         * two：
         * 1、使用系统类反射获取状态栏高度
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //one
            Rect frame = new Rect();
            // Once the decor view is laid out, the top of the visible frame equals the status bar
            // height; before layout, or while the bar is hidden, it is 0.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusHeight = frame.top;
            //如果one到的值为0  那么使用反射尝试第二种方法
            if (statusHeight == 0) {
                try {
                    // The fallback reads the internal dimen resource id by reflection and converts
                    // it to pixels; any failure leaves the height at 0.
                    Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                    Object obj = clazz.newInstance();
                    Field field = clazz.getField("status_bar_height");
                    int temp = Integer.parseInt(field.get(obj).toString());
                    statusHeight = activity.getResources().getDimensionPixelSize(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return statusHeight;
    }

    /**
     * 获取底部虚拟按钮导航栏的高度
     * @param act
     * @return 底部虚拟按钮的高度，如果没有虚拟按钮，那么返回0
     */
    private static int getNavigationBarHeight(Activity act) {
        int navHeight = 0;
        boolean hasNavBar = false;
        Resources resources = act.getResources();
        // The platform config value states whether the device shows a navigation bar at all.
        int resId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resId > 0) {
            hasNavBar = resources.getBoolean(resId);
        }
        try {
            // The qemu.hw.mainkeys system property, read through the hidden SystemProperties
            // class, overrides that value: "1" means hardware keys and no bar, and "0" forces a
            // bar. Any other value, or a reflection failure, keeps the config value.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // The height resource is used only when a bar is present, so devices with hardware keys
        // get 0 even though the dimen exists.
        if (resId > 0 && hasNavBar) {
            // 获取底部虚拟按钮的高度
            navHeight = resources.getDimensionPixelSize(resId);
        }
        return navHeight;
    }
}
