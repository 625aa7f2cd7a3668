package com.evmeRen.superlight.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.ui.db.DataEntry;
import com.evmeRen.superlight.ui.db.ViewDatabase;
import com.evmeRen.superlight.views.BaseOverlayView;

/**
 * Mode: <b>Package Monitor</b><p>
 * Detects when a package is added or removed from the device.
 */
public final class PackageMonitor extends LightMode {
    /**
     * Counts attached monitors; broadcasts passed to
     * {@link #onPackageBroadcast(Context, Intent)} are only handled while
     * this is zero.
     */
    static int suspendCount = 0;
    /**
     * The PackageMonitor currently active (if any).
     */
    private static PackageMonitor instance;
    /**
     * Used to kill the process if no longer in use.
     */
    private static Handler killHandler;
    /**
     * Receives broadcast notifications of package events.
     */
    BroadcastReceiver receiver;
    /**
     * Set once SuspendCountTask has counted this monitor, so reset takes back only a counted one.
     */
    boolean counted;

    /**
     * Initializes this mode.
     *
     * @param activity     The activity requesting this mode.
     * @param keepInstance True to make this the current instance.
     */
    protected PackageMonitor(Context activity, boolean keepInstance) {
        super(3);
        // Filter for package additions and removals.
        IntentFilter filterArray = new IntentFilter(
                Intent.ACTION_PACKAGE_ADDED);
        filterArray.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, and a filter without this data scheme would
        // match none of them.
        filterArray.addDataScheme("package");
        // Register for package added and removed notifications.
        BroadcastReceiver receiver = new PackageEventRelay(this);
        this.receiver = receiver;
        // Only one instance is kept. A later monitor created with keepInstance replaces the
        // earlier one as the target of onPackageBroadcast.
        if (keepInstance) {
            instance = this;
        }
        // The receiver is registered only after it is stored in the field, so reset always
        // unregisters this same object.
        activity.registerReceiver(receiver, filterArray);
    }

    /**
     * Handles a package broadcast with the current instance, unless a
     * monitor has been attached.
     *
     * @param ctx A Context that may accompany this call.
     * @param intent The data being broadcast.
     */
    public static void onPackageBroadcast(Context ctx,
            Intent intent) {
        // Broadcasts are dropped while any monitor is counted as attached. At zero, instance may
        // be null, and then the database is updated directly.
        if (suspendCount == 0) {
            handlePackageIntent(ctx, intent,
                    instance);
        }
    }

    /**
     * Handles an Intent that reports a package being added, replaced or
     * removed.
     *
     * @param ctx The Context that accompanies this intent.
     * @param intent The message broadcast to us.
     * @param monitor Receives the event, or null to update the view
     *            database directly.
     */
    static void handlePackageIntent(
            Context ctx, Intent intent, PackageMonitor monitor) {
        // Obtain the package name that has been broadcast to us.
        String pkg = intent.getData().getSchemeSpecificPart();
        // Determine if the Intent broadcast represents a package update.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING,
                false)) {
            // A replace broadcast without a monitor is ignored entirely. With a monitor, only the
            // ADDED half of a replace reaches setState.
            if (monitor != null) {
                // This may represent a change in package version,
                // if it is still installed.
                if (intent.getAction().equals(
                        Intent.ACTION_PACKAGE_ADDED)) {
                    monitor.setState(2, 0, pkg,
                            false);
                }
            }
        } else {
            // Package not updating; determine if it was added or removed.
            if (intent.getAction().equals(
                    Intent.ACTION_PACKAGE_ADDED)) {
                // Package installed; prepare meta data.
                boolean servicePkg =
                        ViewDatabase.isPluginPackage(pkg);
                // Announce the installed plug-in.
                if (servicePkg) {
                    // The plug-in update is sent whether or not a monitor is attached.
                    BaseOverlayView.sendPluginUpdate(ctx, pkg,
                            BaseOverlayView.showPluginIcons(ctx));
                }
                if (monitor != null) {
                    monitor.setState(1, 0, pkg,
                            false);
                } else {
                    // No monitor attached; update the database directly.
                    if (servicePkg) {
                        // getInstance and release bracket the static add, so the database is
                        // acquired for it even though the returned instance is not kept.
                        ViewDatabase.getInstance(ctx);
                        ViewDatabase.addCheckedPackage(ctx, pkg);
                        ViewDatabase.release();
                        // An inactive plug-in has been installed.
                        scheduleProcessKill();
                    }
                }
            } else {
                // Package has been removed.
                if (monitor != null) {
                    monitor.setState(3, 0, pkg,
                            false);
                } else {
                    // No monitor attached; update the database directly.
                    if (ViewDatabase.isPluginPackage(pkg)) {
                        ViewDatabase vdb =
                                ViewDatabase.getInstance(ctx);
                        DataEntry svc =
                                vdb.findEntry(pkg);
                        if (svc != null) { // an inactive service removed
                            vdb.removeEntry(ctx, svc);
                            // The database is persisted only when an entry was actually removed.
                            vdb.persist(ctx, false);
                        }
                        // Released whether or not an entry was found, matching the getInstance
                        // above.
                        ViewDatabase.release();
                        // A inactive service has been uninstalled.
                        scheduleProcessKill();
                    }
                }
            }
        }
    }

    /**
     * Schedules the ongoing process to be terminated.
     */
    private static void scheduleProcessKill() {
        // No kill is scheduled while the UI is initialized. KillHandler checks the flag again on
        // delivery, because the UI may start during the delay.
        if (!OverlayHostLayout.initialized) {
            if (killHandler == null) {
                killHandler = new KillHandler();
            } else {
                // Replacing the pending message restarts the delay, so a burst of package events
                // gives one kill 3 s after the last event.
                killHandler.removeMessages(0);
            }
            killHandler.sendEmptyMessageDelayed(0, 3000L);
        }
    }

    /**
     * Sets a callback that will receive state change notifications and
     * counts this monitor as attached.
     *
     * @param listener Receives state change notifications.
     */
    @Override
    public final void setListener(StateListener listener) {
        // The count is raised through a posted task, so it changes only once that task runs. With
        // no UI, it is not raised at all.
        super.setListener(listener);
        OverlayHostLayout host = getUi();
        if (host != null) {
            host.post(new SuspendCountTask(this));
        }
    }

    /**
     * This undoes the constructor's registration and, if this monitor was counted, decrements the
     * attach count. It must run once per monitor, because unregisterReceiver throws for a receiver
     * that is not registered.
     */
    @Override
    public final void reset(Context host, boolean keepInstance) {
        // Release resources allocated by this mode.
        host.unregisterReceiver(receiver);
        receiver = null;
        if (counted)
            suspendCount--;
        // The static instance is cleared whichever monitor calls reset.
        instance = null;
        super.reset(host, keepInstance);
    }
}
