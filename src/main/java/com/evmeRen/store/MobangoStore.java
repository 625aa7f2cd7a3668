/*
 * Web-only store variant that never reports itself installed, so StoreLauncher.launch always opens
 * its slug-based detail URL as a plain VIEW link.
 */
package com.evmeRen.store;

import android.content.Context;

final class MobangoStore
        extends AppStore {

    public final String detailUrl(AppInfo app) {
        return "http://wap.mobango.com/free/mobile/apps/" + app.slug;
    }

    protected final boolean isInstalled(Context context) {
        return false;
    }

    public final String packageName(Context context) {
        return null;
    }

    public final String marketUri(AppInfo app) {
        return null;
    }
}
