/*
 * LG store variant that opens app details itself. Because handlesOwnLaunch returns true,
 * StoreLauncher calls openDetail when the LG app is installed instead of starting an activity.
 * openDetail sends a broadcast carrying the app id. marketUri is null.
 */
package com.evmeRen.store;

import android.content.Context;
import android.content.Intent;

public final class LgStore
        extends AppStore {

    private static final String PKG_LG = "com.lge.lgworld",
            CLS_RECEIVER = "com.lge.lgworld.LGReceiver";

    @Override
    public final String detailUrl(AppInfo app) {
        return "http://www.lgworld.com/applicationId=" + app.slug;
    }


    @Override
    public final void openDetail(Context context, AppInfo app) {
        // The broadcast is explicit, addressed to the receiver class inside the LG package.
        Intent i = new Intent("com.lge.lgworld.intent.action.VIEW");
        i.setClassName(PKG_LG, CLS_RECEIVER);
        i.putExtra("lgworld.receiver", "LGSW_INVOKE_DETAIL");
        i.putExtra("APP_PID", app.appId);

        context.sendBroadcast(i);
    }

    @Override
    public final boolean handlesOwnLaunch() {
        return true;
    }

    @Override
    protected final boolean isInstalled(Context context) {
        return isPackageInstalled(context, PKG_LG);
    }

    @Override
    public final String packageName(Context context) {
        return PKG_LG;
    }

    @Override
    public final String marketUri(AppInfo app) {
        // launch never reads this when the store is installed, since openDetail handles that case;
        // when it is not installed, launch uses detailUrl.
        return null;
    }
}
