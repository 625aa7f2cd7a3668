package com.evmeRen.helper;

import android.graphics.Bitmap;

/**
 * Mutable holder with public fields, pairing a bitmap with its sizeHint.
 */
final class CachedBitmap {
  public Bitmap bitmap;
  public int sizeHint;

  public CachedBitmap(Bitmap bitmap, int sizeHint) {
    this.bitmap = bitmap;
    this.sizeHint = sizeHint;
  }
}
