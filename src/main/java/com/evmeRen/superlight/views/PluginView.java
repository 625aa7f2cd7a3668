/*
 * Loads a class named TFView from another installed package and builds it with a PluginViewBridge,
 * which it can use to call back into this app. checkAvailability does the loading and returns a
 * status code. Only status 2 keeps the built layout in pluginLayout. Statuses 3 and 7 keep only
 * metadata read from the layout while it exists. While pluginLayout is set, getters ask the
 * plugin. Lifecycle overrides send it an operation code, so checkAvailability has to return 2
 * before initLayout and the other forwarding calls run.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.store.AppInfo;
import com.evmeRen.superlight.brightness.LightMode;
import com.evmeRen.superlight.ui.OverlayHostLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Hosts a view class loaded from another package and forwards lifecycle calls to it through one
 * reflective entry point, onHostMessage(int, Object[]). The int code picks the operation; for
 * example 15 is the title, 16 the store id, 17 the store app id and 18 the store slug.
 */
public class PluginView extends BaseOverlayView {
    /**
     * Package of the plugin. It is also the key in pluginVersions, the view name, and the name of
     * the preferences the bridge hands back to the plugin.
     */
    private final String packageName;
    private BitmapDrawable icon;
    private RelativeLayout pluginLayout;
    private Method messageMethod;
    private Context pluginContext;
    private SettingsView settings;
    private String title;
    private String errorMessage;
    private int storeId;
    private String storeAppId;
    private String storeSlug;
    /**
     * Bits reported by the plugin through operation 22. Only bit 0 is read here, in initLayout,
     * and the field stays 0 when the plugin returns null.
     */
    private long flags;
    /**
     * Version code of the plugin package, cached by getVersionCode; 0 means not read yet.
     */
    private int cachedVersion;
    /**
     * Shared by every instance, it maps a package name to the first version code seen for it in
     * this process. Entries are added but never replaced, so a later check that reads a different
     * code reports status 7. Values are Integer.
     */
    private static HashMap pluginVersions;

    public PluginView(OverlayHostLayout host, String packageName) {
        super(host);
        cachedVersion = 0;
        errorMessage = null;
        this.packageName = packageName;
    }

    /**
     * Returns the cached pluginContext when set, so a successful context is created once per
     * instance. Any failure, such as an absent package, yields null, which checkAvailability turns
     * into status 4 or 5.
     */
    private Context loadPluginContext(String p) {
        Context ctx;
        if (pluginContext != null) {
            ctx = pluginContext;
        } else {
            ctx = null;

            try {
                ctx = getContext().createPackageContext(p,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception ex) {
            }
        }

        return ctx;
    }

    /**
     * The trailing arguments reach the plugin as one Object[] in the second parameter, empty when
     * none are given. For example, invokeHostMethod(layout, 19, a, b, c, d) calls
     * onHostMessage(19, {a, b, c, d}). Any failure, including a null instance or an exception
     * thrown inside the plugin, is rethrown as an unchecked RuntimeException.
     */
    private Object invokeHostMethod(Object instance, int code, Object... args) {
        try {
            return messageMethod.invoke(instance, code, args);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public final Drawable getBackgroundDrawable() {
        Context ctx = getContext();
        Drawable res = null;

        try {
            // Uses the plugin package's application icon; returns null when the lookup fails.
            res = ctx.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception ex) {
        }

        return res;
    }

    @Override
    public final String getTitle() {
        // A live plugin layout supplies the value. After onDetach, or when checkAvailability returned
        // 3 or 7, the cached field is used; those fields are filled only for those two statuses.
        return pluginLayout != null ? (String) invokeHostMethod(pluginLayout, 15) : title;
    }

    @Override
    public final int getVersionCode() {
        // Only a positive value counts as cached, so a result of 0 or less is looked up again on
        // the next call.
        if (cachedVersion > 0) {
            return cachedVersion;
        }

        cachedVersion = AndroidUtils.getPackageVersionCode(getContext(), packageName, false);
        return cachedVersion;
    }

    @Override
    public final String getViewName() {
        return packageName;
    }

    @Override
    public final int getStoreId() {
        return pluginLayout != null ? (Integer) invokeHostMethod(pluginLayout, 16) : storeId;
    }

    @Override
    public final String getStoreAppId() {
        return pluginLayout != null ? (String) invokeHostMethod(pluginLayout, 17) : storeAppId;
    }

    @Override
    public final String getStoreSlug() {
        return pluginLayout != null ? (String) invokeHostMethod(pluginLayout, 18) : storeSlug;
    }

    @Override
    public final boolean tryLaunchPlugin() {
        // Unlike the getters, this and the other forwarding calls pass pluginLayout without a null
        // check. They rely on checkAvailability having returned 2.
        return (Boolean) invokeHostMethod(pluginLayout, 1, new Object[0]) || super.tryLaunchPlugin();
    }

    @Override
    public final void onPluginEvent(int type, int code1, int code2, Object param) {
        super.onPluginEvent(type, code1, code2, param);
        invokeHostMethod(pluginLayout, 19, type, code1, code2, param);
    }

    @Override
    public final void onRestoreState(Bundle state) {
        super.onRestoreState(state);
        invokeHostMethod(pluginLayout, 21, state);
    }

    @Override
    protected final void onCreateSettings(SettingsView imageSettings) {
        // settings is stored before operation 3 goes out because the plugin may add its items
        // during that call through the bridge, whose settings operations return null while
        // settings is null.
        settings = imageSettings;
        invokeHostMethod(pluginLayout, 3, new Object[0]);
    }

    @Override
    public final void onShown(boolean framedMode) {
        super.onShown(framedMode);
        invokeHostMethod(pluginLayout, 8, framedMode);
    }

    @Override
    public final boolean initLayout(RelativeLayout parent) {
        boolean result = true;
        // The plugin layout is attached only when super.initLayout returns false, and the method
        // then returns false too. On true, nothing is attached and operation 6 is not sent.
        if (!super.initLayout(parent)) {
            // Bit 0 of the plugin flags keeps the overlay visible; when it is clear, the overlay
            // is hidden before the plugin layout is added.
            boolean flag = (flags & 1L) != 0L;
            if (!flag) {
                setOverlayVisible(false, true);
            }

            parent.addView(pluginLayout);
            invokeHostMethod(pluginLayout, 6, new Object[0]);
            result = false;
        }

        return result;
    }

    @Override
    public final void onSaveState(Bundle state) {
        super.onSaveState(state);
        invokeHostMethod(pluginLayout, 20, state);
    }

    @Override
    public final void onDetach(RelativeLayout layout) {
        if (isInitialized()) {
            layout.removeView(pluginLayout);
        }

        super.onDetach(layout);
        // Operation 11 is sent after super.onDetach. pluginLayout is cleared only afterwards,
        // because the message needs that instance as its target.
        invokeHostMethod(pluginLayout, 11, new Object[0]);
        pluginLayout = null;
    }

    @Override
    public final void setWideScreen(boolean value) {
        super.setWideScreen(value);
        invokeHostMethod(pluginLayout, 9, value);
    }

    // Loads the plugin's TFView through its package context and returns a status code.
    @Override
    protected final int checkAvailability() {
        int sigCheck = 1;
        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();
        // Any signature result other than a match or an unknown package returns 1 at once. For an
        // unknown package, no context is loaded here, so only a context kept from an earlier call
        // can get past the null check below.
        int result = packageManager.checkSignatures(context.getPackageName(), packageName);
        boolean versionChanged;
        if (result != PackageManager.SIGNATURE_MATCH) {
            if (result != PackageManager.SIGNATURE_UNKNOWN_PACKAGE) {
                return sigCheck;
            }

            versionChanged = false;
        } else {
            int versionCode = getVersionCode();
            if (pluginVersions == null) {
                pluginVersions = new HashMap();
            }

            // The first sighting of a package stores its version and counts as unchanged. For
            // example, the first check reads 5 and stores it, and a later instance that reads 6
            // gets versionChanged true and ends in status 7.
            if (pluginVersions.containsKey(packageName)) {
                int storedVersion = (Integer) pluginVersions.get(packageName);
                versionChanged = versionCode != storedVersion;
            } else {
                pluginVersions.put(packageName, versionCode);
                versionChanged = false;
            }

            pluginContext = loadPluginContext(packageName);
        }

        if (pluginContext == null) {
            // On API 8 and later, a missing context for a package installed on external storage
            // gives 5. Any other case, including a failed lookup, gives 4.
            if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                        return 5;
                    }
                } catch (Exception ex) {
                }
            }

            sigCheck = 4;
            return sigCheck;
        }

        ClassLoader classLoader = pluginContext.getClassLoader();
        // sigCheck is set to the code of the next step before that step runs, so a failure returns
        // the code of the step that failed. The codes are 1001 for no TFView class, 1002 for no
        // (Context, Object) constructor, 1004 when construction throws and 1003 for no
        // onHostMessage method.
        sigCheck = 1001;

        Class<?> viewClass;
        try {
            viewClass = classLoader.loadClass(pluginContext.getPackageName() + ".TFView");
            sigCheck = 1002;
        } catch (ClassNotFoundException ex) {
            return sigCheck;
        }

        Constructor ctor;
        try {
            ctor = viewClass.getConstructor(Context.class, Object.class);
            sigCheck = 1004;
        } catch (NoSuchMethodException ex) {
            return sigCheck;
        }

        RelativeLayout layout;
        try {
            layout = (RelativeLayout) ctor.newInstance(
                    new Object[]{pluginContext, new PluginViewBridge(this)});
            sigCheck = 1003;
            messageMethod = viewClass.getMethod("onHostMessage", int.class, Object[].class);
        } catch (Exception ex) {
            return sigCheck;
        }

        if (versionChanged) {
            sigCheck = 7;
        } else {
            // With an unchanged version, an operation 12 value above this app's version code gives
            // 6; otherwise the plugin's answer to operation 13 becomes the status. For example, if
            // operation 12 returns 40 and the app version is 35, then 6 is returned and operation
            // 13 is never sent.
            if ((Integer) invokeHostMethod(layout, 12, new Object[0])
                    > AndroidUtils.getAppVersionCode(context)) {
                return 6;
            }

            sigCheck = (Integer) invokeHostMethod(layout, 13, new Object[0]);
        }

        switch (sigCheck) {
            // Statuses 3 and 7 keep only cached metadata. The constructed layout is not stored, so
            // the forwarding calls have no target. On 7 the message keeps its earlier value.
            case 3:
            case 7:
                if (!versionChanged) {
                    errorMessage = (String) invokeHostMethod(layout, 14, new Object[0]);
                }

                icon = (BitmapDrawable) invokeHostMethod(layout, 5,
                        getLayoutHelper().getDensity());

                title = (String) invokeHostMethod(layout, 15, new Object[0]);
                storeId = (Integer) invokeHostMethod(layout, 16, new Object[0]);
                storeAppId = (String) invokeHostMethod(layout, 17, new Object[0]);
                storeSlug = (String) invokeHostMethod(layout, 18, new Object[0]);
                break;
            // Status 2 is the only case that keeps the layout, and it is what makes the forwarding
            // calls possible.
            case 2: {
                pluginLayout = layout;
                // flags keep their previous value when operation 22 returns null.
                Object pluginFlags = invokeHostMethod(layout, 22, new Object[0]);
                if (pluginFlags != null) {
                    flags = (Long) pluginFlags;
                }
                break;
            }
            default:
                break;
        }

        return sigCheck;
    }

    @Override
    public final BitmapDrawable getBitmapDrawable(int mode) {
        // A live plugin is asked with the caller's mode. Otherwise this returns the icon cached at
        // screen density for statuses 3 and 7, or null.
        return pluginLayout != null ? (BitmapDrawable) invokeHostMethod(pluginLayout, 5, mode) : icon;
    }

    @Override
    public final void onDeactivate(boolean fromUser) {
        // Unlike the other lifecycle forwards, the plugin hears of deactivation before the
        // superclass does.
        invokeHostMethod(pluginLayout, 10, fromUser);
        super.onDeactivate(fromUser);
    }

    @Override
    public final LightMode getPanelItem(int id) {
        // Both getPanelItem and claimController pass the plugin layout to the host, which is null
        // after onDetach.
        return host.getController(id, pluginLayout);
    }

    @Override
    public final void onStop() {
        super.onStop();
        invokeHostMethod(pluginLayout, 7, new Object[0]);
    }

    public final String getPluginPackage() {
        return packageName;
    }

    @Override
    public final void claimController(int id) {
        host.updateControllers(id, pluginLayout);
    }

    public final SettingsView getSettings() {
        return settings;
    }

    @Override
    public final boolean supportsSettings() {
        return (Boolean) invokeHostMethod(pluginLayout, 2, new Object[0]);
    }

    @Override
    protected final void onLayoutChanged() {
        // The plugin is notified before settings is dropped. Until onCreateSettings runs again, the
        // bridge's settings operations return null.
        invokeHostMethod(pluginLayout, 4, new Object[0]);
        settings = null;
    }

    @Override
    public final String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public final String getExtraKey() {
        // All three getters ask the live plugin, so the key is built from cached values once
        // onDetach has cleared pluginLayout.
        return getStoreLauncher().detailUrl(new AppInfo(getStoreId(), packageName, getStoreAppId(),
                getStoreSlug()));
    }
}
