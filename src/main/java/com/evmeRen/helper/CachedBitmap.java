package com.evmeRen.helper;

import android.graphics.Bitmap;

/**
 * Mutable holder with public fields, pairing a bitmap with the dpi it was loaded at.
 */
final class CachedBitmap {
  public Bitmap bitmap;
  public int dpi;

  public CachedBitmap(Bitmap bitmap, int dpi) {
    this.bitmap = bitmap;
    this.dpi = dpi;
  }
}
