/*
 * SocioMall store variant, available when its client package is installed. Its market link uses
 * the generic market scheme, so launch restricts the intent to this package.
 */
package com.evmeRen.store;

import android.content.Context;

final class SocioMallStore
        extends AppStore {

    private static final String PKG_SOCIOMALL = "com.gigamarket.sociomall";

    public final String detailUrl(AppInfo app) {
        return "http://mall.soc.io/apps/" + app.slug;
    }

    protected final boolean isInstalled(Context context) {
        return isPackageInstalled(context, PKG_SOCIOMALL);
    }

    public final String packageName(Context context) {
        return PKG_SOCIOMALL;
    }

    public final String marketUri(AppInfo app) {
        return "market://details?id=" + app.appId;
    }
}
