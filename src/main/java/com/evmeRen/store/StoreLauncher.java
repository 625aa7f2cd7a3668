/*
 * Opens an app's page in a store. storeFor picks the store for the app, and launch checks whether
 * that store is installed. If it is, the store either opens details itself or gets a VIEW intent
 * on its URI restricted to its package; if not, launch opens the web detail URL with no package.
 * The Play Store variant is the default store.
 */
package com.evmeRen.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Method;

public final class StoreLauncher {
    /**
     * Shared by all instances. setPackage is looked up once per process; a failed lookup leaves
     * the method null, so later launches skip restricting the package.
     */
    private static boolean setPackageLoaded;
    private static Method setPackageMethod;
    private final AppInfo info;
    private AppStore defaultStore;

    public StoreLauncher(AppInfo info) {
        this.info = info;
        this.defaultStore = createStore(AppStore.GOOGLE_PLAY);
    }

    /**
     * Unknown ids, including 0 and GOOGLE_PLAY, fall through to the Play Store variant.
     */
    private static AppStore createStore(int appStore) {
        switch (appStore) {

            case AppStore.WANDOUJIA:
                return new WandoujiaStore();
            case AppStore.AMAZON:
                return new AmazonStore();
            case AppStore.SAMSUNG:
                return new SamsungStore();
            case AppStore.BLACKBERRY:
                return new BlackBerryStore();
            case 5:
                return new SlideMeStore();
            case 6:
                return new SocioMallStore();
            case 7:
                return new MobangoStore();
            case AppStore.LG:
                return new LgStore();
            case AppStore.XIAOMI:
                return new XiaomiStore();
            default:
                return new GooglePlayStore();
        }
    }

    /**
     * An id above 0 that differs from this launcher's own app's storeId gets a new store object on
     * each call. The same id, or 0 and below, reuses the default store.
     */
    private AppStore storeFor(AppInfo app) {
        return app.storeId > 0 && app.storeId != this.info.storeId ? createStore(app.storeId) : this.defaultStore;
    }

    public final String defaultDetailUrl() {
        return this.defaultStore.detailUrl(this.info);
    }

    @SuppressWarnings("unused")
    public final String detailUrl(AppInfo app) {
        return storeFor(app).detailUrl(app);
    }

    @SuppressWarnings("unused")
    public final void launchDefault(Context ctx) {
        launch(ctx, this.info);
    }

    /**
     * Builds the URL and optional package from the store's install state, then starts one VIEW
     * activity.
     */
    public final void launch(Context ctx, AppInfo app) {
        AppStore store = storeFor(app);
        String packageName;
        String url;
        if (store.isAvailable(ctx)) {
            // Stores that open details themselves return before any intent is built.
            if (store.handlesOwnLaunch()) {
                store.openDetail(ctx, app);
                return;
            } else {
                url = store.marketUri(app);
                packageName = store.packageName(ctx);
            }
        } else {
            // When the store app is missing, the web page is used and the intent is left
            // unrestricted.
            url = store.detailUrl(app);
            packageName = null;
        }
        // A null URL starts nothing.
        if (url != null) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // NEW_TASK lets ctx be a non-activity context. CLEAR_TASK clears any existing task
            // that the activity would join.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (packageName != null) {
                try {
                    if (!setPackageLoaded) {
                        setPackageLoaded = true;
                        setPackageMethod = (Intent.class).getMethod("setPackage", String.class);
                    }
                    if (setPackageMethod != null) {
                        setPackageMethod.invoke(intent, packageName);
                    }
                } catch (Exception ignored) {
                }

            }
            ctx.startActivity(intent);
        }
    }
}
