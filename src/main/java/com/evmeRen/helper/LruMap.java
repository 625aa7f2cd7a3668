/*
 * Access-ordered map that evicts its least recently used entry once an insert brings its size to
 * 20.
 */
package com.evmeRen.helper;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruMap extends LinkedHashMap {
  private int maxSize;

  public LruMap() {
    super(0, 0.75f, true);
    maxSize = 20;
  }

  @Override
  protected final boolean removeEldestEntry(Map.Entry eldest) {
    return size() >= maxSize;
  }
}
