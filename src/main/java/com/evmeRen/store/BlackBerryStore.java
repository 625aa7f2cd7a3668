/*
 * BlackBerry store variant that always reports itself available and gives no package name.
 * StoreLauncher therefore opens its market URI without restricting the intent to a package.
 */
package com.evmeRen.store;

import android.content.Context;
import android.os.Build;

final class BlackBerryStore
        extends AppStore {

    @Override
    public final String detailUrl(AppInfo app) {
        return "http://appworld.blackberry.com/webstore/content/" + app.slug;
    }

    @Override
    protected final boolean isInstalled(Context context) {
        return true;
    }

    @Override
    public final String packageName(Context context) {
        return null;
    }

    @Override
    public final String marketUri(AppInfo app) {

        String marketUri;

        // On a PlayBook device the link is a market link by package name; on other devices it is
        // an appworld link by app id.
        if (Build.DEVICE.equals("PlayBook")) {
            marketUri = "market://details?id=" + app.packageName;
        } else {
            marketUri = "appworld://content/" + app.appId;
        }

        return marketUri;
    }
}
