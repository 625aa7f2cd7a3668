/*
 * Broadcast entry point for flashlight commands. onReceive drops any intent whose ip extra is not
 * this package, reads an act command (default load) and shared option extras, and first rewrites
 * the anyl form into a concrete command based on light mode, overlay and strobe state. It then
 * dispatches. strobe runs or stops a pattern on the LED or in MainActivity. load_c answers with an
 * API_UPDATE broadcast carrying a TFConfig. load opens or closes MainActivity. Anything else
 * drives TorchMode directly when light mode is 2.
 */
package com.evmeRen.superlight.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.VibratorHelper;
import com.evmeRen.light.FlashController;
import com.evmeRen.light.ProbeResult;
import com.evmeRen.superlight.MainActivity;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.TorchMode;
import com.evmeRen.superlight.misc.StrobeController;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.ui.db.DataEntry;
import com.evmeRen.superlight.ui.db.ViewDatabase;
import com.evmeRen.superlight.views.LEDLight;
import com.evmeRen.superlight.views.Strobe;
import com.evmeRen.tfclient.config.TFConfig;
import com.evmeRen.tfclient.config.TFConfigLight;

import java.util.ArrayList;

public class APIReceiver extends BroadcastReceiver {
    // no permission required
    public static final String permission=null;
    /**
     * Switch-off path. Widgets are marked off first, and vibration happens only if the torch was
     * on. The torch is then forced off, and a positive level is still passed to setLevel, while
     * level 0 skips that call.
     */
    private static void applyLoadState(final Context context, final TorchMode instance, final int id, final boolean vibrate, final int level, final Intent intent) {
        sendWidgetUpdate(context,false,id,0,intent);
        if(vibrate && TorchMode.isOn(context)) VibratorHelper.vibrate(context);
        instance.forceOff(context);
        if(level>0) instance.setLevel(context,level,false);
    }
    /**
     * Widgets are marked on before the attempt; if TorchMode.isOn is false afterwards, they are
     * marked off again, this time with a null intent.
     */
    private static void handleStartWithNotification(final Context context, final TorchMode instance, final int id, final boolean vibrate, final boolean notification, final String notificationText, final int level, final Intent intent, final boolean screenon, final int tout, final boolean offOnScreenOff) {
        sendWidgetUpdate(context,true,id,level,intent);
        if(vibrate) VibratorHelper.vibrate(context);
        if(level>0) instance.setLevel(context,level,false);
        instance.tryTurnOnFull(context,true,notification,notificationText,false,screenon,tout,vibrate,offOnScreenOff);
        if(!TorchMode.isOn(context)) sendWidgetUpdate(context,false,id,level,null);
    }
    /**
     * When LEDLight reports no restriction, any running Strobe is marked suppressed on TorchMode
     * and then finished before turnOnWithStrobe starts the new list. When it is restricted,
     * turnOffIfNotOn runs and MainActivity opens instead.
     */
    private static void handleStrobeWithList(final Context context, final TorchMode instance, final ArrayList<Integer> list, final boolean vibrate, final boolean notification, final String notificationText, final boolean screenon, final int tout, final boolean repeat, final boolean offOnScreenOff) {
        if(isLedFree(context)) {
            if(vibrate) VibratorHelper.vibrate(context);
            if(Strobe.isRunning()) {
                instance.markSuppressed();
                Strobe.finishRunning();
            }
            instance.turnOnWithStrobe(context,list,false,notification,notificationText,screenon,repeat,tout,vibrate,offOnScreenOff);
        }else {
            instance.turnOffIfNotOn(context);
            openMainActivity(context);
        }
    }
    /**
     * Forces the torch off, then launches MainActivity with tf_load set to Strobe's simple class
     * name and every option forwarded. FLAG_ACTIVITY_NEW_TASK is required because a receiver's
     * Context is not an activity; exr and nua add the exclude-from-recents and no-user-action
     * flags.
     */
    private static void openStrobeActivity(final Context context, final ArrayList<Integer> list, final boolean vibrate, final int tout, final boolean repeat, final boolean exit, final boolean tf_over_ls, final boolean tf_turn_ls, final boolean exr, final boolean nua, final int tflc, final boolean exsff) {
        TorchMode.getInstance().forceOff(context);
        final Intent intent=new Intent(context, MainActivity.class);
        intent.putExtra("tf_load",Strobe.class.getSimpleName());
        intent.putExtra("tf_over_ls",tf_over_ls);
        intent.putExtra("tf_turn_ls",tf_turn_ls);
        intent.putExtra("tf_load_ctx",tflc);
        intent.putExtra("exsff",exsff);
        intent.putExtra("states",list);
        intent.putExtra("repeat",repeat);
        intent.putExtra("timeout",tout);
        intent.putExtra("exit",exit);
        intent.putExtra("vibrate",vibrate);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(exr) intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if(nua) intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
        if(vibrate) VibratorHelper.vibrate(context);
    }

    /**
     * Shared stop: a running Strobe is finished; otherwise the torch is forced off.
     */
    private static void stopOrReset(final Context context, final boolean vibrate) {
        if(vibrate) VibratorHelper.vibrate(context);
        if(Strobe.isRunning()) Strobe.finishRunning();
        else TorchMode.getInstance().forceOff(context);
    }

    /**
     * Passes 2 as WidgetProvider's second argument; the load branch calls updateWidgets directly
     * with 1.
     */
    private static void sendWidgetUpdate(final Context context,final boolean on,final int widgetId,final int level,final Intent intent){
        WidgetProvider.updateWidgets(context,2,on,widgetId,level,intent);
    }

    /**
     * Overwrites st_d with a fixed four-entry list so that anyl requests can fall into the strobe
     * branch; it differs from the list built by createStrobeIntent only in its last entry.
     */
    private static void putStrobeData(final Intent intent){
        final ArrayList<Integer> arrayList=new ArrayList<>(4);
        arrayList.add(-1);
        arrayList.add(0);
        arrayList.add(-1);
        arrayList.add(0);
        intent.putIntegerArrayListExtra("st_d",arrayList);
    }
    private static boolean isLedFree(final Context context){
        return !LEDLight.isDisabledByRestrictions(context);
    }
    /**
     * Fallback when the LED cannot be used: opens MainActivity in a new task with tf_load_ctx 4
     * and tf_over_ls set.
     */
    private static void openMainActivity(final Context context){
        final Intent intent=new Intent(context,MainActivity.class);
        intent.putExtra("tf_load_ctx",4);
        intent.putExtra("tf_over_ls",true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String ip=intent.getStringExtra("ip");
        // A missing ip extra is null and fails this equals, so such intents are ignored entirely.
        if(context.getPackageName().equals(ip)) {
            OverlayHostLayout.initialized = true;
            String action = intent.getStringExtra("act");
            if (action == null) action = "load";
            final String packageName = intent.getStringExtra("p");
            final int rid = intent.getIntExtra("rid", 0);
            // Defaults for absent extras: notification true, tout -1, tf_load_ctx 4, every other
            // flag false.
            final boolean notification = intent.getBooleanExtra("notification", true), screenon = intent.getBooleanExtra("screenon", false);
            final String notificationText = intent.getStringExtra("notification_text");
            final int tout = intent.getIntExtra("tout", -1);
            final boolean vibrate = intent.getBooleanExtra("vibrate", false);
            final boolean tf_over_ls = intent.getBooleanExtra("tf_over_ls", false);
            final boolean tf_turn_ls = intent.getBooleanExtra("tf_turn_ls", false);
            final boolean exr = intent.getBooleanExtra("exr", false), nua = intent.getBooleanExtra("nua", false);
            final int tflc = intent.getIntExtra("tf_load_ctx", 4);
            final boolean exsff = intent.getBooleanExtra("exsff", false);
            // Stays null unless a branch fetches TorchMode; the torch branch fetches it if it is
            // still null.
            TorchMode instance = null;
            // anyl carries its real request in anyl_a, and a missing one ends processing. Only
            // start and toggle survive unchanged, and only in light mode 2, where the torch branch
            // then handles them.
            if (action.equals("anyl")) {
                action = intent.getStringExtra("anyl_a");
                if (action == null) return;
                instance = TorchMode.getInstance();
                final boolean inLedMode = TorchMode.getLightMode(context) == 2;
                switch (action) {
                    case "start":
                        // Outside light mode 2, start becomes a strobe with the fixed list.
                        if (!inLedMode) {
                            putStrobeData(intent);
                            action = "strobe";
                        }
                        break;
                    case "toggle":
                        // Outside light mode 2, toggle does one of three things. It closes a
                        // recently shown overlay through load with exit, starts a strobe if none
                        // is running, or stops the running one.
                        if (!inLedMode) {
                            if (OverlayHostLayout.isRecentlyShown(true)) {
                                intent.putExtra("exit", true);
                                action = "load";
                            } else if (!Strobe.isRunning()) {
                                putStrobeData(intent);
                                action = "strobe";
                            } else {
                                stopOrReset(context, vibrate);
                                return;
                            }
                        }
                        break;
                    default:
                        // Any other anyl_a value closes the overlay or strobe if either is active.
                        // Otherwise it becomes stop, which reaches the torch branch's default case
                        // and switches the torch off in light mode 2.
                        if (OverlayHostLayout.isRecentlyShown(false) || Strobe.isRunning()) {
                            intent.putExtra("exit", true);
                            action = "load";
                        } else action = "stop";
                        break;
                }
            }
            if (action.equals("strobe")) {
                final ArrayList<Integer> list = intent.getIntegerArrayListExtra("st_d");
                // A missing list stops whatever is running; a mask of 0 from
                // StrobeController.computeMask does nothing.
                if (list != null) {
                    final int mask = StrobeController.computeMask(list);
                    if (mask != 0) {
                        final boolean repeat = intent.getBooleanExtra("rep", false), tg = intent.getBooleanExtra("tg", false), ext = intent.getBooleanExtra("ext", false);
                        // tg makes the request a toggle. A running Strobe or a TorchMode strobe is
                        // stopped and processing ends; otherwise turnOffIfNotOn runs and the
                        // strobe proceeds.
                        if (tg) {
                            if (Strobe.isRunning()) {
                                stopOrReset(context, vibrate);
                                return;
                            }
                            instance = TorchMode.getInstance();
                            if (instance.hasStrobe()) {
                                stopOrReset(context, vibrate);
                                return;
                            }else {
                                instance.turnOffIfNotOn(context);
                            }
                        }
                        // Mask bit 4 prefers the LED. With flash mode 2 the pattern runs on it;
                        // otherwise turnOffIfNotOn runs and the strobe screen opens only if
                        // isFlagSet(mask) holds.
                        final boolean hasAlt = (mask & 4) != 0;
                        if (hasAlt) {
                            instance = TorchMode.getInstance();
                            final int fm = TorchMode.getFlashMode(context);
                            if (fm == 2) {
                                handleStrobeWithList(context, instance, list, vibrate, notification, notificationText, screenon, tout, repeat, exsff);
                            } else {
                                instance.turnOffIfNotOn(context);
                                if (StrobeController.isFlagSet(mask)) {
                                    openStrobeActivity(context, list, vibrate, tout, repeat, ext, tf_over_ls, tf_turn_ls, exr, nua, tflc, exsff);
                                }
                            }
                        } else if (StrobeController.isFlagSet(mask)) {
                            // Without bit 4, the screen is tried first. The LED is used only when
                            // isFlagSet is false and flash mode is 2; failing both, only
                            // turnOffIfNotOn runs.
                            openStrobeActivity(context, list, vibrate, tout, repeat, ext, tf_over_ls, tf_turn_ls, exr, nua, tflc, exsff);
                        } else {
                            instance = TorchMode.getInstance();
                            final int fm = TorchMode.getFlashMode(context);
                            if (fm == 2) {
                                handleStrobeWithList(context, instance, list, vibrate, notification, notificationText, screenon, tout, repeat, exsff);
                            } else {
                                instance.turnOffIfNotOn(context);
                            }
                        }
                    }
                } else {
                    stopOrReset(context, vibrate);
                }
            } else if (action.equals("load_c")) {
                // load_c is answered only when the requester named its package in p; the reply is
                // addressed to that package.
                if (packageName != null) {
                    instance = TorchMode.getInstance();
                    final int lightMode = TorchMode.getLightMode(context);
                    ArrayList<TFConfigLight> configLights = null;
                    boolean setOn = false;
                    boolean canToggleLight = false;
                    boolean canSetLevel = false;
                    boolean hasLevels = false;
                    String message = null;
                    int level = 0;
                    final boolean isOn;
                    // Light mode 2 reports toggling, level support and the current on state, then
                    // calls turnOffIfNotOn. Mode 3 reports a message with setOn and isOn false.
                    // Any other mode leaves every capability false.
                    if (lightMode == 2) {
                        canToggleLight = true;
                        canSetLevel = TorchMode.getPowerMode(context) == 2;
                        level = TorchMode.getMaxLevel(context);
                        hasLevels = TorchMode.getFlashMode(context) == 2;
                        isOn = TorchMode.isOn(context);
                        instance.turnOffIfNotOn(context);
                    } else if (lightMode == 3) {
                        message = context.getString(R.string.ls_ce);
                        isOn = false;
                        setOn = true;
                    } else isOn = false;
                    // Entries with availability 1 are left out. configLights stays null when the
                    // database is empty, but it is an empty list when every entry is skipped.
                    final ArrayList<DataEntry> list = ViewDatabase.getInstance(context).getEntries();
                    final int sz = list.size();
                    if (sz > 0) {
                        configLights = new ArrayList<>(sz);
                        for (final DataEntry descriptor : list) {
                            if (descriptor.getAvailability() != 1)
                                configLights.add(new TFConfigLight(descriptor.getRefName(), descriptor.getDisplayName(context), descriptor.getVersion(), descriptor.getAvailability(), descriptor.getMarket(), descriptor.getMarketId(), descriptor.getMarketWebId()));
                        }
                    }
                    // The database is released right after reading, before the reply is sent.
                    ViewDatabase.release();
                    // Reply for the requester's API_UPDATE receiver: rid is echoed only when
                    // positive, t is 2, lcfg holds the TFConfig and lio the on state.
                    final Intent rst = new Intent("com.evmeRen.superlight.API_UPDATE");
                    if (packageName != null) {
                        AndroidUtils.setIntentPackage(rst, packageName);
                        rst.putExtra("ip", packageName);
                    }
                    if (rid > 0) rst.putExtra("rid", rid);
                    rst.putExtra("t", 2);
                    rst.putExtra("lcfg", new TFConfig(canToggleLight, hasLevels, canSetLevel, level, setOn, message, configLights));
                    rst.putExtra("lio", isOn);
                    context.sendBroadcast(rst, permission);
                }
            } else {
                final int wId = intent.getIntExtra("wId", 0);
                if (action.equals("load")) {
                    final boolean exit = intent.getBooleanExtra("exit", false);
                    // Opens MainActivity unless exit is set, or unless a toggle arrives while the
                    // overlay was recently shown. Those cases try to finish the overlay instead;
                    // if nothing was finished, the light is stopped and there is no vibration.
                    if (!exit && !(intent.getBooleanExtra("toggle", false) && OverlayHostLayout.isRecentlyShown(true))) {
                        WidgetProvider.updateWidgets(context, 1, true, wId, 0, intent);
                        final Intent launchIntent = new Intent(context, MainActivity.class);
                        final String tf_load = intent.getStringExtra("tf_load");
                        if (tf_load != null) launchIntent.putExtra("tf_load", tf_load);
                        launchIntent.putExtra("tf_load_ctx", tflc);
                        launchIntent.putExtra("wLn", intent.getStringExtra("wLn"));
                        launchIntent.putExtra("exsff", exsff);
                        // The timeout and its vibrate flag are forwarded only for positive
                        // timeouts.
                        if (tout > 0) {
                            launchIntent.putExtra("tout", tout);
                            launchIntent.putExtra("toutv", vibrate);
                        }
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (exr) launchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        if (nua) launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        launchIntent.putExtra("tf_over_ls", tf_over_ls);
                        launchIntent.putExtra("tf_turn_ls", tf_turn_ls);
                        launchIntent.putExtra("__i_", true);
                        // The delay is capped at 500 ms: 2000 becomes 500, while 0 or a negative
                        // value launches at once.
                        int delay = intent.getIntExtra("delay", 0);
                        if (delay > 500) delay = 500;
                        if (delay > 0) {
                            // A separate thread runs the delayed launch, so onReceive does not
                            // wait for it.
                            new Thread(new DelayedLaunchTask(this, delay, context, launchIntent)).start();
                        } else context.startActivity(launchIntent);
                    } else if (!OverlayHostLayout.finishCurrent()) {
                        stopOrReset(context, vibrate);
                        return;
                    }
                    if (vibrate) VibratorHelper.vibrate(context);
                } else {
                    // Torch commands act only in light mode 2; in any other mode the intent ends
                    // here.
                    if (instance == null) instance = TorchMode.getInstance();
                    final int lightMode = TorchMode.getLightMode(context);
                    if (lightMode == 2) {
                        int maxLevel, level = 0;
                        // The level is read only in power mode 2, and brightness outside 1..max
                        // falls back to max. For example, with max 5, brightness 8 or -1 gives 5,
                        // while 3 stays 3. Otherwise level stays 0, which the helpers treat as no
                        // level.
                        if (TorchMode.getPowerMode(context) == 2) {
                            level = intent.getIntExtra("brightness", -1);
                            maxLevel = TorchMode.getMaxLevel(context);
                            if (level <= 0 || level > maxLevel) level = maxLevel;
                        }
                        switch (action) {
                            case "start":
                                if (isLedFree(context)) {
                                    handleStartWithNotification(context, instance, wId, vibrate, notification, notificationText, level, intent, screenon, tout, exsff);
                                } else {
                                    openMainActivity(context);
                                }
                                break;
                            case "toggle":
                                // Toggle on a lit torch with a different positive level changes
                                // brightness in place. The same level, level 0 or a restricted LED
                                // turns the torch off instead.
                                if (TorchMode.isOn(context)) {
                                    if (isLedFree(context) && level > 0 && TorchMode.getLightLevel(context) != level) {
                                        if (vibrate) VibratorHelper.vibrate(context);
                                        // The torch stays on through the change. The controller is
                                        // probed and gets a null preview, a tout of 0 or more
                                        // reschedules the switch-off, then the level is applied
                                        // and TorchMode refreshed before the widgets show it.
                                        final ProbeResult res = FlashController.probe(context, false);
                                        if (res.controller != null)
                                            res.controller.attachPreview(context, null);
                                        if (tout >= 0)
                                            instance.scheduleOff(context, tout, vibrate, false);
                                        instance.setLevel(context, level, true);
                                        TorchMode.refresh(context, screenon);
                                        instance.setScreenOffListener(context, exsff);
                                        sendWidgetUpdate(context, true, wId, level, intent);
                                    } else {
                                        applyLoadState(context, instance, wId, vibrate, level, intent);
                                    }
                                } else {
                                    // A torch that is off is handled exactly like start.
                                    if (isLedFree(context)) {
                                        handleStartWithNotification(context, instance, wId, vibrate, notification, notificationText, level, intent, screenon, tout, exsff);
                                    } else {
                                        openMainActivity(context);
                                    }
                                }
                                break;
                            // stop and any unrecognised action switch the torch off.
                            default:
                                applyLoadState(context, instance, wId, vibrate, level, intent);
                                break;
                        }
                    }
                }
            }
        }
    }
}
