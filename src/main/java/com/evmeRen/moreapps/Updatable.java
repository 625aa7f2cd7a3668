/*
 * Single-callback interface for objects that can be told to refresh.
 */
package com.evmeRen.moreapps;

public interface Updatable {
    public void onRefresh();
}
