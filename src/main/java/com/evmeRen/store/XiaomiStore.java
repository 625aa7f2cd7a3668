/*
 * Xiaomi store variant, available when its client package is installed. Its market link uses the
 * generic market scheme by app id, and the web link uses the slug.
 */
package com.evmeRen.store;

import android.content.Context;

final class XiaomiStore
        extends AppStore {

    private static final String PKG_MI = "com.xiaomi.market";

    public final String detailUrl(AppInfo app) {
        return "http://app.xiaomi.com/detail/" + app.slug;
    }

    protected final boolean isInstalled(Context context) {
        return isPackageInstalled(context, PKG_MI);
    }

    public final String packageName(Context context) {
        return PKG_MI;
    }

    public final String marketUri(AppInfo app) {
        return "market://details?id=" + app.appId;
    }
}
