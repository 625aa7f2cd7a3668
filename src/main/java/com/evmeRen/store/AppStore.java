/*
 * Base for the store variants. Each one supplies a web detail URL, a store-app URI, the store's
 * package name and an install check. StoreLauncher uses these to choose between opening the store
 * app and a plain web link.
 */
package com.evmeRen.store;

import android.content.Context;
import android.content.pm.PackageManager;

abstract class AppStore {

    /**
     * Ids that StoreLauncher.createStore switches on; ids 5, 6 and 7 are matched there without
     * constants.
     */
    public static final int GOOGLE_PLAY = 1;
    public static final int AMAZON = 2;
    public static final int SAMSUNG = 9;
    public static final int BLACKBERRY = 10;
    public static final int XIAOMI = 12;
    public static final int WANDOUJIA = 13;
    public static final int LG = 14;

    private static int counter = 0;
    private boolean available;
    private boolean cached;

    /**
     * True when the package manager knows the package. A missing package shows up as
     * NameNotFoundException, which is turned into false.
     */
    protected static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean result;
        try {
            pm.getApplicationInfo(packageName, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException unused) {
            result = false;
        }
        return result;
    }

    public abstract String detailUrl(AppInfo app);

    /**
     * Does nothing here; StoreLauncher calls it only when handlesOwnLaunch returns true.
     */
    @SuppressWarnings("unused")
    public void openDetail(Context context, AppInfo app) {
    }

    /**
     * Overridden to return true by stores that open details themselves through openDetail.
     */
    public boolean handlesOwnLaunch() {
        return false;
    }

    protected abstract boolean isInstalled(Context context);

    public abstract String packageName(Context context);

    public abstract String marketUri(AppInfo app);

    /**
     * Returns the isInstalled result; the stored value is reused only while cached is true.
     */
    public boolean isAvailable(Context context) {

        if (!cached) {
            available = isInstalled(context);
        }

        return available;
    }
}
