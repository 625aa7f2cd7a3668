/*
 * Play Store variant and the default store of StoreLauncher. It counts as available if either the
 * current or the legacy store package is installed, and links use the slug for the web page and
 * the app id for the market URI.
 */
package com.evmeRen.store;

import android.content.Context;

final class GooglePlayStore
        extends AppStore {

    private static final String PKG_MARKET = "com.android.vending",
            PKG_LEGACY = "com.google.market";

    @Override
    public final String detailUrl(AppInfo app) {
        return "https://play.google.com/store/apps/details?id=" + app.slug;
    }

    @Override
    protected final boolean isInstalled(Context context) {
        return (isPackageInstalled(context, PKG_MARKET)) || (isPackageInstalled(context, PKG_LEGACY));
    }

    @Override
    public final String packageName(Context context) {
        // Falls back to the legacy package name when the current one is missing, even if neither
        // is installed.
        return isPackageInstalled(context, PKG_MARKET) ? PKG_MARKET : PKG_LEGACY;
    }

    @Override
    public final String marketUri(AppInfo app) {
        return "market://details?id=" + app.appId;
    }
}
