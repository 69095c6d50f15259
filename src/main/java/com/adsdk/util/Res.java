/*
 * Loads bitmaps from assets, preferring an AssetManager set through setPluginAssetManager and
 * otherwise using the given Context's assets. setViewBitmap looks under a drawable folder and
 * applies the result as an ImageView's drawable or as any other view's background.
 */
package com.adsdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 获取资源
 *
 */

public class Res {
    private static AssetManager mPluginAssetManager;

    public static void setPluginAssetManager(AssetManager assetManager) {
        mPluginAssetManager = assetManager;
    }

    public static AssetManager getPluginAssetManager() {
        return mPluginAssetManager != null ? mPluginAssetManager : CommonUtil.getContext().getAssets();
    }

    public static Bitmap getAssetBitmapRes(Context context, String bitmapName) {
        AssetManager am = mPluginAssetManager != null ? mPluginAssetManager : context.getAssets();
        Bitmap bitmap = null;
        if (am != null) {
            try {
                InputStream inputStream = am.open(bitmapName);
                // A missing asset is caught and logged and leaves null. decodeStream can also
                // return null for data it cannot decode.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static void setViewBitmap(View view, String imgName) {
        // Names resolve inside the drawable asset folder, e.g. logo.png becomes drawable/logo.png.
        // When loading yields null, the view is left unchanged.
        String imgPath = "drawable" + File.separator + imgName;
        Bitmap bmp = getAssetBitmapRes(view.getContext(), imgPath);
        if (bmp != null) {
            BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(bmpDrawable);
            } else {
                view.setBackgroundDrawable(bmpDrawable);
            }
        }
    }
}
