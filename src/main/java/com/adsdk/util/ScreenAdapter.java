/*
 * Scales pixel sizes designed for a source screen to the real device screen. init must run first:
 * it measures the display, picks one uniform factor and stores it, with the screen size, in static
 * fields that every other method reads. The scale and unscale methods multiply or divide by that
 * factor, and the layout helpers apply it in place to padding, margins, absolute positions and
 * sizes. Before init, or after init with a non-positive source size, the factor is 1.0 and sizes
 * come back unchanged.
 */
package com.adsdk.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

public class ScreenAdapter {
	/**
	 * Shared by all callers, and each init overwrites it, so a later init changes the result of
	 * every later scale call.
	 */
	public static double scale = 1.0; // 缩放比例
	public static int screenWidth;
	public static int screenHeight;

	public static void init(Context ctx, double srcWidth, double srcHeight) {
		if (srcWidth <= 0 || srcHeight <= 0) {
			scale = 1.0;
			return;
		}

		if (ctx == null) {
			throw new IllegalArgumentException("the context is null, can not init LPUtils");
		}
		int width, height;
		// From API 17, getRealSize gives the full physical display size; older versions fall back
		// to the resources' DisplayMetrics.
		if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
			Point point = new Point();
			WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			display.getRealSize(point);
			width = point.x;
			height = point.y;
		} else {
			width = ctx.getResources().getDisplayMetrics().widthPixels;
			height = ctx.getResources().getDisplayMetrics().heightPixels;
		}

		double xScale;
		double yScale;
		double originX = width;
		double originY = height;

		xScale = originX / srcWidth; // 计算横向缩放比例
		yScale = originY / srcHeight; // 计算Y向缩放比例
		// Comparing cross products picks the smaller ratio without dividing, so the whole source
		// area fits on screen; e.g. source 480x800 on 1080x1920: 1080*800 = 864000 < 1920*480 =
		// 921600, so xScale 2.25 wins over yScale 2.4.
		if (originX * srcHeight < originY * srcWidth) { // 如果按照X方向缩放后能让所有界面java元素均完全显示，则以X方向缩放比例为准
			scale = xScale;
		} else { // 如果按照Y方向缩放后能让所有界面java元素均完全显示，则以Y方向缩放比例为准
			scale = yScale;
		}
		// Stored only on this path; the early return for a non-positive source size leaves the
		// previous screen size in place.
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * 将布局文件的某个参数(比如主背景图片)的宽度和高度以及margin, padding, 都按照比例进行缩放(比如主背景图片从G2的
	 * 480x800适配到 480x854)
	 * 
	 * @param layoutParams
	 *            布局参数
	 */
	public static ViewGroup.LayoutParams adjustLayoutParams(ViewGroup.LayoutParams layoutParams) {
		// Changes the given object in place and returns that same object.
		if (layoutParams == null) {
			return null;
		}

		scaleLayoutParams(layoutParams);
		return layoutParams;
	}

	/**
	 * 按照比例缩放(比如主背景图片从G2的 480x800适配到 480x854)
	 * 
	 * @param size
	 * @return
	 */
	public static int scale(int size) {
		// The cast truncates toward zero; a result of 0 falls back to the input so small sizes do
		// not vanish, e.g. 1 at scale 0.5 stays 1.
		int dstSize = (int) (size * scale);
		if (dstSize == 0) {
			dstSize = size;
		}
		return dstSize;
	}

	public static float scale(float size) {
		return (float) (size * scale);
	}

	public static double scale(double size) {
		return size * scale;
	}

	public static int unscale(int size) {
		// Same zero rule in reverse, e.g. 1 at scale 2.25 gives 0 and so returns 1.
		int dstSize = (int) (size / scale);
		if (dstSize == 0) {
			dstSize = size;
		}
		return dstSize;
	}

	public static float unscale(float size) {
		return (float) (size / scale);
	}

	public static double unscale(double size) {
		return size / scale;
	}

	/**
	 * 将某个java元素的内边距按照当前的适配比例进行适配调整
	 * 
	 * @param view
	 *            需要调整的java元素
	 */
	public static void scalePadding(View view) {
		if (view == null) {
			return;
		}
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingTop = view.getPaddingTop();
		int paddingBottom = view.getPaddingBottom();
		view.setPadding(scale(paddingLeft), scale(paddingTop), scale(paddingRight), scale(paddingBottom));
	}

	private static void scaleLayoutParams(ViewGroup.LayoutParams layoutParams) {
		// Absolute params scale their position, margin params their four margins; width and height
		// are scaled for every type afterwards.
		if (layoutParams instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams absoluteLayoutParams = (AbsoluteLayout.LayoutParams) layoutParams;
			absoluteLayoutParams.x = scale(absoluteLayoutParams.x);
			absoluteLayoutParams.y = scale(absoluteLayoutParams.y);
		} else if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
			marginLayoutParams.leftMargin = scale(marginLayoutParams.leftMargin);
			marginLayoutParams.topMargin = scale(marginLayoutParams.topMargin);
			marginLayoutParams.rightMargin = scale(marginLayoutParams.rightMargin);
			marginLayoutParams.bottomMargin = scale(marginLayoutParams.bottomMargin);
		}

		layoutParams.width = scaleSize(layoutParams.width);
		layoutParams.height = scaleSize(layoutParams.height);
	}

	private static int scaleSize(int size) {
		// Negative values are MATCH_PARENT and WRAP_CONTENT, which must pass through unscaled.
		if (size < 0) {
			return size;
		}
		return scale(size);
	}

}
