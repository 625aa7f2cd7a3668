/*
 * Mode of type 5 that loads a list of other apps through MoreAppsClient. It reports each loading
 * event to the listener as a one-shot state whose level is an event code: 1 started, 2 list, 3
 * completed, 4 icons, 5 failure, 6 partial failure, 7 installed map. After the list arrives,
 * CheckInstalledTask runs, and on onSuccess LoadIconsTask runs, each on its own thread. Both post
 * back through the weak handler as messages 1 and 0, which onMessage turns into states. Package
 * add and remove events of type 3 keep the installed map current.
 */
package com.evmeRen.superlight.brightness;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;

import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.WeakHandler;
import com.evmeRen.moreapps.DataListener;
import com.evmeRen.moreapps.MoreAppsClient;
import com.evmeRen.moreapps.Updatable;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.views.AdditionalLights;

import java.util.ArrayList;
import java.util.HashMap;

public final class MoreAppsMode extends LightMode implements MessageCallback, DataListener, Updatable {

    ArrayList items;

    /**
     * Receives the results of the posted tasks through onMessage; release and reset remove its
     * queued messages.
     */
    WeakHandler handler;

    MoreAppsClient client;
    private boolean loadFailed;
    /**
     * Package-to-true map from the last installed check; it is null until the first result
     * arrives, and after that add and remove events update it in place.
     */
    private HashMap installed;

    /**
     * The density moves to the next bucket on extra-large screens, each of the three flags adds an
     * empty-valued parameter, and load starts fetching at once.
     */
    public MoreAppsMode(Context context, int category, boolean loadBanner, boolean wide, boolean showWatermark) {
        super(5);
        this.loadFailed = false;
        this.handler = new WeakHandler(this);

        int density = ScreenMetrics.getDensityDpi();
        if (ScreenMetrics.getScreenLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_XLARGE)
            density = ScreenMetrics.nextDensityBucket(density);

        this.client = new MoreAppsClient(context, category, density,
                "http://ma.moreapps.example/", new MAEntryComparator());
        this.client.setUpdateListener(this);
        if (loadBanner)
            this.client.addParam("l", "");
        if (wide)
            this.client.addParam("s", "");
        if (showWatermark)
            this.client.addParam("b", "");
        this.client.load();
    }

    public final void bindListener() {
        this.client.setDataListener(this);
    }

    private void cancelMessages() {
        this.handler.removeMessages(0);
        this.handler.removeMessages(1);
    }

    @Override
    public final void onCompleted() {
        setState(3, 0, null, false);
    }

    @Override
    public final void onFailure(int messageId, Exception cause) {
        this.loadFailed = true;
        // The message id travels in the temperature slot and the exception travels in extra.
        setState(5, messageId, cause, false);
    }

    @Override
    public final void onMessage(Message msg, int messageId) {
        switch (msg.what) {
            case 0:
                // Results that arrive after reset has set the client to null are dropped.
                if (client != null) {
                    setState(4, 0, msg.obj, false);
                }
                break;

            case 1:
                if (client != null) {
                    this.installed = (HashMap) msg.obj;
                    setState(7, 0, installed, false);
                }
                break;
        }
    }

    @Override
    public final void onPartialFailure(int messageId, Exception cause) {
        loadFailed = true;
        setState(6, messageId, cause, false);
    }

    @Override
    public final void onRefresh() {
        OverlayHostLayout host = getUi();
        host.getViewFactory().setEntryMarked(host.getContext(), AdditionalLights.class.getSimpleName(), true);
    }

    @Override
    public final void onStarted() {
        setState(1, 0, null, false);
    }

    @Override
    public final void onSuccess(MoreAppsClient client) {
        // Icons are fetched only once onSuccessWithList has stored the list.
        if (this.items != null)
            new Thread(new LoadIconsTask(this, client)).start();
    }

    @Override
    public final void onSuccessWithList(MoreAppsClient client, ArrayList entries) {
        this.items = entries;
        setState(2, 0, entries, false);

        checkInstalled(client, entries);
    }

    private void checkInstalled(MoreAppsClient client, ArrayList entries) {
        if (client != null && entries != null) {
            // An installed result that is still queued but not yet handled is discarded, so the
            // new check's result takes its place.
            handler.removeMessages(1);
            new Thread(new CheckInstalledTask(this, entries, client)).start();
        }
    }

    @Override
    public final void activate(Context context) {
        super.activate(context);
        // Either failure callback sets loadFailed and release clears it, so only an activation
        // after a failure since the last release binds the data listener again.
        if (loadFailed) {
            this.bindListener();
        }
    }

    @Override
    public final void deactivate(Context context, boolean permanently) {
        super.deactivate(context, permanently);
    }

    @Override
    public final void onStateChanged(int type, int level, int temperature, Object extra) {
        super.onStateChanged(type, level, temperature, extra);
        // Package changes: 1 = added, 3 = removed
        if (type == 3) {
            switch (level) {
                case 1:
                    // With a map already built, the change is applied to it and sent again;
                    // otherwise a full check runs over the stored items.
                    if (this.installed != null) {
                        this.installed.put(extra, true);
                        this.setState(7, 0, this.installed, false);
                    } else
                        checkInstalled(client, this.items);
                    break;
                case 3:
                    if (this.installed != null) {
                        this.installed.remove(extra);
                        this.setState(7, 0, this.installed, false);
                    } else
                        checkInstalled(client, this.items);
                    break;
            }
        }
    }

    @Override
    public final void release(Context context) {
        super.release(context);
        this.client.stop();
        this.cancelMessages();
        this.loadFailed = false;
    }

    @Override
    public final void reset(Context context, boolean permanently) {
        // Setting the client to null makes onMessage ignore late results and makes a running
        // LoadIconsTask stop early.
        this.client.destroy();
        this.client = null;
        this.cancelMessages();
        super.reset(context, permanently);
    }
}
