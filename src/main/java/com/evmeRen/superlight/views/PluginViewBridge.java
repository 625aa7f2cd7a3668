/*
 * Serves the plugin's calls back into the host. onPluginMessage maps an int opcode and positional
 * params onto the hosting PluginView, its settings view, named preferences, string and drawable
 * resources, and the screen and torch controllers. Operations with nothing to return, unknown
 * opcodes and settings operations made while no settings view is attached all return null.
 * pageCache keeps only weak references to panel items, so a controller may be collected and then
 * fetched again from the view on next use. Params are cast by position, so a wrong count or type
 * throws from the cast or the array access.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SpinnerAdapter;

import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.light.FlashController;
import com.evmeRen.light.ProbeResult;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.superlight.DrawableIds;
import com.evmeRen.superlight.IdRes;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.LightMode;
import com.evmeRen.superlight.brightness.ScreenController;
import com.evmeRen.superlight.brightness.TorchMode;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

class PluginViewBridge {
    private final Context context;
    private final PluginView view;
    /**
     * Keys are panel item indexes (2 for the torch and 4 for the screen in the code below); values
     * are WeakReference objects to LightMode items.
     */
    private SparseArray pageCache;

    public PluginViewBridge(PluginView host) {
        pageCache = new SparseArray();
        view = host;
        context = host.getContext();
    }

    /**
     * Reuses a cached item while its reference is alive. A cleared or absent entry makes the view
     * fetch the item again and replaces the entry. A null item is cached too, so the next call
     * asks again. For example, two obtainPage(4) calls with no collection between them return the
     * same controller after one getPanelItem call.
     */
    private LightMode obtainPage(int pageIndex) {
        WeakReference ref = (WeakReference) pageCache.get(pageIndex);
        LightMode page = null;
        if (ref != null) {
            page = (LightMode) ref.get();
        }

        if (page == null) {
            page = view.getPanelItem(pageIndex);
            pageCache.put(pageIndex, new WeakReference(page));
        }

        return page;
    }

    public Object onPluginMessage(int opCode, Object... params) {
        switch (opCode) {
            case 1:
                return PrefsHelper.getNamedPreferences(context, view.getPluginPackage());
            case 2:
                return PrefsHelper.getVersionedPreferences(context, view.getPluginPackage(),
                        view.getVersionCode());
            case 3:
                return view.getLayoutMode();
            case 4:
                view.getHost().transitionToRef((String) params[0], (Integer) params[1],
                        (String) params[2], params[3]);
                break;
            case 5:
                // When params[1] is true, the view is marked pending and params[0] is ignored;
                // only when params[1] is false does params[0] switch the timer. For example,
                // {true, false} marks pending and {false, true} enables the timer.
                if ((Boolean) params[1]) {
                    view.markPending();
                } else {
                    view.setTimerEnabled((Boolean) params[0]);
                }
                break;
            case 6:
                return view.isWideScreen();
            case 7:
                return view.getLayoutHelper().getDensity();
            case 8:
                return context.getPackageName();
            case 9: {
                // Settings operations 9 to 17 read the settings view on each call, since
                // PluginView clears it on layout change and sets it again in onCreateSettings.
                // Operations 9, 10 and 17 return null both when it is missing and after they
                // succeed.
                SettingsView settings = view.getSettings();
                if (settings == null) {
                    return null;
                }

                settings.setItemEnabled((Integer) params[0], (Boolean) params[1]);
                break;
            }
            case 10: {
                SettingsView settings = view.getSettings();
                if (settings == null) {
                    return null;
                }

                settings.setItemId((Integer) params[0], (Integer) params[1]);
                break;
            }
            case 11: {
                SettingsView settings = view.getSettings();
                return settings == null ? null : settings.getItemView((Integer) params[0]);
            }
            case 12: {
                SettingsView settings = view.getSettings();
                return settings == null ? null : settings.addTextItem((String) params[0]);
            }
            case 13: {
                SettingsView settings = view.getSettings();
                return settings == null ? null : settings.addSwitchItem((String) params[0],
                        (String) params[1], (CompoundButton.OnCheckedChangeListener) params[2],
                        (Boolean) params[3], (Boolean) params[4]);
            }
            case 14: {
                SettingsView settings = view.getSettings();
                return settings == null ? null : settings.addIconItem((String) params[0],
                        (String) params[1], (Drawable) params[2], (View.OnClickListener) params[3]);
            }
            case 15: {
                SettingsView settings = view.getSettings();
                return settings == null ? null : settings.addButtonItem((String) params[0],
                        (String) params[1], (String) params[2], (View.OnClickListener) params[3]);
            }
            case 16: {
                SettingsView settings = view.getSettings();
                return settings == null ? null : settings.addSpinnerItem((String) params[0],
                        (String) params[1], (SpinnerAdapter) params[2],
                        (AdapterView.OnItemSelectedListener) params[3],
                        (Integer) params[4], (Integer) params[5]);
            }
            case 17: {
                SettingsView settings = view.getSettings();
                if (settings == null) {
                    return null;
                }

                view.addLedSettings(settings);
                break;
            }
            case 18:
                // Asks the view for the panel item directly, bypassing pageCache, and discards the
                // result.
                view.getPanelItem((Integer) params[0]);
                break;
            case 19:
                view.claimController((Integer) params[0]);
                break;
            case 20:
                view.renotifyController((Integer) params[0]);
                break;
            // Index 4 is cast to ScreenController here and in the other screen operations, and
            // index 2 to TorchMode in the torch operations; an item of another type throws
            // ClassCastException.
            case 21:
                ((ScreenController) obtainPage(4)).resetBrightness();
                break;
            case 22:
                ((ScreenController) obtainPage(4)).keepScreenOn();
                break;
            case 23:
                ((ScreenController) obtainPage(4)).allowScreenOff();
                break;
            case 24:
                ((ScreenController) obtainPage(4)).setBrightness((Float) params[0]);
                break;
            case 25: {
                // Replaces each name in the caller's array, in place, with the string resource
                // held by the IdRes field of that name; the caller reads the result from its own
                // array. A failed lookup stops the loop and returns null with earlier entries
                // already replaced: for {"x", "bad", "y"}, only "x" changes.
                String[] keys = (String[]) params[0];
                int len = keys.length;

                for (int i = 0; i < len; ++i) {
                    try {
                        Field f = IdRes.class.getField(keys[i]);
                        int resId = f.getInt(null);
                        keys[i] = context.getString(resId);
                    } catch (Exception ex) {
                        return null;
                    }
                }
                break;
            }
            case 26:
                return view.createBackground();
            case 27:
                try {
                    // params[1] is the array of format arguments handed to getString.
                    Field f = IdRes.class.getField((String) params[0]);
                    int resId = f.getInt(null);
                    return context.getString(resId, (Object[]) params[1]);
                } catch (Exception ex) {
                    return null;
                }
            case 28:
                return view.isFirstRun();
            case 29:
                // Opcode 29 hides the title and then answers exactly as opcode 30 does.
                view.disableTitle();
                // falls through
            case 30:
                // obtainPage(2) is called here and in the following cases for its side effect of
                // fetching and caching panel item 2 before the static TorchMode call; the returned
                // item is not used.
                obtainPage(2);
                return TorchMode.getLightMode(context);
            case 31:
                obtainPage(2);
                return TorchMode.getFlashMode(context);
            case 32:
                obtainPage(2);
                return TorchMode.getPowerMode(context);
            case 33:
                obtainPage(2);
                return TorchMode.getMaxLevel(context);
            case 34:
                obtainPage(2);
                // Returns false when the probe finds no controller, and otherwise whether that
                // controller is released.
                ProbeResult result = FlashController.probe(context, false);
                return result.controller != null ? result.controller.isReleased() : false;
            case 35:
                ((TorchMode) obtainPage(2)).setLevel(context, (Integer) params[0], (Boolean) params[1]);
                break;
            case 36:
                obtainPage(2);
                return TorchMode.getLightLevel(context);
            case 37:
                obtainPage(2);
                return context.getString(R.string.ls_ce);
            case 38:
                obtainPage(2);
                return TorchMode.isOn(context);
            case 39:
                return ((TorchMode) obtainPage(2)).tryTurnOn(context,
                        (Boolean) params[0], (Boolean) params[1], (String) params[2],
                        (Boolean) params[3], (Integer) params[4]);
            case 40:
                obtainPage(2);
                TorchMode.blinkOn(context);
                break;
            case 41:
                obtainPage(2);
                TorchMode.blinkOff(context);
                break;
            case 42: {
                ((TorchMode) obtainPage(2)).shutDown(context);
                break;
            }
            case 43: {
                ((TorchMode) obtainPage(2)).forceOff(context);
                break;
            }
            case 44:
                return BaseOverlayView.isLedNotEnabled(context);
            case 45:
                return view.getPluginKey();
            case 46:
                return view.getCustomTag();
            case 47:
                return view.getDefaultPadding();
            case 48:
                try {
                    // Looks up a drawable id by DrawableIds field name and loads it at the density
                    // in params[1]; any failure gives null.
                    Field f = DrawableIds.class.getField((String) params[0]);
                    int resId = f.getInt(null);
                    return view.getLayoutHelper().getDrawableForDensity(resId, (Integer) params[1]);
                } catch (Exception ex) {
                    return null;
                }
            case 49:
                view.setTimer((Boolean) params[0], (Integer) params[1], (Boolean) params[2]);
                break;
            case 50:
                ((ScreenController) obtainPage(4)).restoreSystemUi();
                break;
            case 51:
                ((ScreenController) obtainPage(4)).setImmersiveView((View) params[0]);
                break;
            case 52:
                return BaseOverlayView.keepScreenOn(context);
            case 53:
                ((TorchMode) obtainPage(2)).turnOnDefault(context, (ArrayList) params[0],
                        (Boolean) params[1], (String) params[2], (Boolean) params[3],
                        (Boolean) params[4], (Integer) params[5]);
                break;
            case 54:
                return view.startStrobe((ArrayList) params[0], (Boolean) params[1],
                        (Integer) params[2], (Boolean) params[3],
                        (Boolean) params[4], params[5]);
            case 55:
                view.setOverlayVisible((Boolean) params[0], (Boolean) params[1]);
                break;
            case 56:
                return view.getFooterHeight();
            default:
                return null;
        }

        return null;
    }
}
