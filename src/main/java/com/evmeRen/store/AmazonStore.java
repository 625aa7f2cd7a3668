/*
 * Amazon store variant. It counts as available when the store client package is installed, and it
 * builds the same web link from the slug for detailUrl and from the app id for marketUri.
 */
package com.evmeRen.store;

import android.content.Context;

final class AmazonStore
        extends AppStore {

    private static final String PKG = "com.amazon.venezia";

    @Override
    public final String detailUrl(AppInfo app) {
        return "http://www.amazon.com/gp/mas/dl/android?p=" + app.slug;
    }

    @Override
    protected final boolean isInstalled(Context context) {
        return isPackageInstalled(context, PKG);
    }

    @Override
    public final String packageName(Context context) {
        return PKG;
    }

    @Override
    public final String marketUri(AppInfo app) {
        return "http://www.amazon.com/gp/mas/dl/android?p=" + app.appId;
    }
}
