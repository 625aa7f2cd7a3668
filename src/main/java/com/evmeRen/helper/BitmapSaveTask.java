/*
 * Carries a context, bitmap and cache file name to a background thread, where
 * DrawableHelper.saveBitmapPng writes the bitmap as PNG and its result is discarded.
 */
package com.evmeRen.helper;

import android.content.Context;
import android.graphics.Bitmap;

final class BitmapSaveTask implements Runnable
{
    final Context context;
    final Bitmap bitmap;
    final String path;

    BitmapSaveTask(Context context, Bitmap bitmap, String path)
    {
        this.context = context;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    public final void run()
    {
        DrawableHelper.saveBitmapPng(context, bitmap, path);
    }
}
