/*
 * Samsung store variant, available when its client package is installed. The market link uses the
 * samsungapps scheme with the app id, and the web link uses the slug.
 */
package com.evmeRen.store;

import android.content.Context;

final class SamsungStore
        extends AppStore {

    private static final String PKG_SAMSUNG = "com.sec.android.app.samsungapps";

    public final String detailUrl(AppInfo app) {
        return "http://apps.samsung.com/earth/topApps/topAppsDetail.as?productId=" + app.slug;
    }


    protected final boolean isInstalled(Context context) {
        return isPackageInstalled(context, PKG_SAMSUNG);
    }

    public final String packageName(Context context) {
        return PKG_SAMSUNG;
    }

    public final String marketUri(AppInfo app) {
        return "samsungapps://ProductDetail/" + app.appId;
    }
}
