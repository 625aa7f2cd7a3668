/*
 * SlideMe store variant, available when its client package is installed. It links through the sam
 * scheme by app id, and uses the web page by slug otherwise.
 */
package com.evmeRen.store;

import android.content.Context;

final class SlideMeStore
        extends AppStore {

    private static final String PKG = "com.slideme.sam.manager";

    public final String detailUrl(AppInfo app) {
        return "http://m.slideme.org/application/" + app.slug;
    }

    protected final boolean isInstalled(Context context) {
        return isPackageInstalled(context, PKG);
    }

    public final String packageName(Context context) {
        return PKG;
    }

    public final String marketUri(AppInfo app) {
        return "sam://details?id=" + app.appId;
    }
}
