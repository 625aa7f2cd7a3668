/*
 * Identifies an app for the store classes: the store it belongs to, its package, its store id and
 * its web slug.
 */
package com.evmeRen.store;

public final class AppInfo {

    public final int storeId;
    public final String packageName;
    public final String appId;
    public final String slug;

    public AppInfo(int storeId, String packageName, String appId, String slug) {
        this.storeId = storeId;
        this.packageName = packageName;
        // A null appId falls back to the package name, and a null slug to the resulting appId, so
        // both are non-null whenever packageName is.
        this.appId = appId == null ? packageName : appId;
        this.slug = slug == null ? this.appId : slug;
    }

    @SuppressWarnings("unused")
    public AppInfo(String packageName, String appId, String slug) {
        // storeId 0 makes StoreLauncher use its default store for this app.
        this(0, packageName, appId, slug);
    }

}
