/*
 * Loads images stored as asset files and shows them on views. setViewImage prefixes the name with
 * the "drawable" folder and calls loadBitmap, which reads the file through the AssetManager given
 * to setAssetManager, or else through the context's own assets. That manager is one static field,
 * so once set it is used for every later load by any caller.
 */
package com.adsdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;

/**
 * 用于从{@link AssetManager}加载图片
 */
public class AssetBitmapLoader {

    private static AssetManager assetManager;

    public static void setAssetManager(AssetManager assetManager) {
        AssetBitmapLoader.assetManager = assetManager;
    }

    public static AssetManager getAssetManager() {
        return assetManager != null ? assetManager : SdkCommonUtil.getAppContext().getAssets();
    }

    public static Bitmap loadBitmap(Context context, String file) {
        // An injected manager takes precedence over the caller's context.
        AssetManager manager = assetManager != null ? assetManager : context.getAssets();
        if (manager != null) {
            try {
                return BitmapFactory.decodeStream(manager.open(file));
            } catch (IOException e) {
                // A missing or unreadable asset lands here, is logged, and the method returns
                // null.
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    public static void setViewImage(View view, String imageName) {
        Bitmap bitmap = AssetBitmapLoader.loadBitmap(view.getContext(),
            "drawable" + File.separator + imageName);
        // When loading fails, the view keeps its current image.
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            } else {
                // Views that are not an ImageView get the image as their background instead.
                view.setBackgroundDrawable(drawable);
            }
        }
    }
}
