/*
 * Scales layout sizes from a design canvas to the device screen by one shared factor. init
 * computes the factor and records the screen size in static fields. The convertIn overloads
 * multiply by the factor and the convertOut overloads divide by it, and the layout-parameter and
 * padding helpers apply convertIn to each field in place. All state is static, so init must run
 * before any conversion, or the default ratio of 1.0 is used.
 */
package com.adsdk.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

public class LPUtils {

    public static double sRatio = 1.0;
    public static int sScreenWidth; // 当前屏幕的宽度
    public static int sScreenHeight; // 当前屏幕的高度

    public static void init(Context context, double lpWidth, double lpHeight) {
        // A non-positive design size resets the ratio to 1.0 and leaves the stored screen size
        // untouched; a null context is an error only after this check.
        if ((lpWidth <= 0) || (lpHeight <= 0)) {
            sRatio = 1.0;
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("the context is null, can not init LPUtils");
        }

        // get device size
        int width, height;
        // From API 17, getRealSize gives the full display size; older versions fall back to the
        // display metrics.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            Point pt = new Point();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display displ = wm.getDefaultDisplay();
            displ.getRealSize(pt);
            width = pt.x;
            height = pt.y;
        } else {
            width = context.getResources().getDisplayMetrics().widthPixels;
            height = context.getResources().getDisplayMetrics().heightPixels;
        }

        // choose smaller ratio
        if (width * lpHeight < height * lpWidth) {
            sRatio = width / lpWidth;
        } else {
            sRatio = height / lpHeight;
        }

        // caculate sScreenWidth sScreenHeight
        sScreenWidth = width;
        sScreenHeight = height;
    }

    /**
     * 将传入的个控件的属性转换成屏幕实际使用的属性
     */
    public static LayoutParams convertIn(LayoutParams layoutParams) {
        if (layoutParams == null)
            return null;

        convertInLayoutParams(layoutParams);
        return layoutParams;
    }

    /**
     * 将一个数值直接转换成实际屏幕上的长度
     */
    public static int convertIn(int value) {
        // The cast truncates toward zero; a result of 0 falls back to the unscaled value, so at
        // ratio 0.4 a value of 2 stays 2 instead of vanishing.
        int result = (int) (value * sRatio);
        if (result == 0) {
            result = value;
        }
        return result;
    }

    /**
     * 将一个数值直接转换成实际屏幕上的长度
     */
    public static float convertIn(float value) {
        return (float) (value * sRatio);
    }

    /**
     * 将一个数值直接转换成实际屏幕上的长度
     */
    public static double convertIn(double value) {
        return value * sRatio;
    }

    /**
     * 将实际屏幕上使用的长度转换成openadsdk上所有使用的长度
     */
    public static int convertOut(int value) {
        // The inverse of convertIn(int), with the same zero fallback: at ratio 1.5, 15 becomes 10.
        int result = (int) (value / sRatio);
        if (result == 0) {
            result = value;
        }
        return result;
    }

    /**
     * 将实际屏幕上使用的长度转换成openadsdk上所有使用的长度
     */
    public static float convertOut(float value) {
        return (float) (value / sRatio);
    }

    /**
     * 将实际屏幕上使用的长度转换成openadsdk上所有使用的长度
     */
    public static double convertOut(double value) {
        return value / sRatio;
    }

    /**
     * 将一个view的padding转换成实际屏幕上的值
     */
    public static void convertInPadding(View view) {
        if (view == null)
            return;

        int left = view.getPaddingLeft();
        int right = view.getPaddingRight();
        int top = view.getPaddingTop();
        int bottom = view.getPaddingBottom();
        // setPadding takes left, top, right, bottom, so the values are passed in that order rather
        // than the order they were read.
        view.setPadding(convertIn(left), convertIn(top), convertIn(right), convertIn(bottom));
    }

    //--------------------------------------------内部逻辑--------------------------------------------

    private static void convertInLayoutParams(LayoutParams layoutParams) {
        // convert margin
        if (layoutParams instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams absoluteLayoutParams = (AbsoluteLayout.LayoutParams) layoutParams;
            // Absolute layouts position children by x and y, so these are scaled instead of
            // margins.
            absoluteLayoutParams.x = convertIn(absoluteLayoutParams.x);
            absoluteLayoutParams.y = convertIn(absoluteLayoutParams.y);
        } else if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = convertIn(marginLayoutParams.leftMargin);
            marginLayoutParams.topMargin = convertIn(marginLayoutParams.topMargin);
            marginLayoutParams.rightMargin = convertIn(marginLayoutParams.rightMargin);
            marginLayoutParams.bottomMargin = convertIn(marginLayoutParams.bottomMargin);
        }
        // convert width and height
        layoutParams.width = convertInWidthHeight(layoutParams.width);
        layoutParams.height = convertInWidthHeight(layoutParams.height);
    }

    /**
     * Negative sizes are the MATCH_PARENT and WRAP_CONTENT constants and must pass through
     * unscaled.
     */
    private static int convertInWidthHeight(int value) {
        // 如果是负数直接返回
        if (value < 0)
            return value;

        return convertIn(value);
    }

}
