/*
 * Wandoujia store variant, available when its client package is installed. Its market link uses
 * the generic market scheme by app id, and launch restricts the intent to this package.
 */
package com.evmeRen.store;

import android.content.Context;

final class WandoujiaStore
        extends AppStore {

    private static final String PKG_WDJ = "com.wandoujia.phoenix2";

    public final String detailUrl(AppInfo app) {
        return "http://www.wandoujia.com/apps/" + app.slug;
    }

    protected final boolean isInstalled(Context context) {
        return isPackageInstalled(context, PKG_WDJ);
    }

    public final String packageName(Context context) {
        return PKG_WDJ;
    }

    public final String marketUri(AppInfo app) {
        return "market://details?id=" + app.appId;
    }
}
