/*
 * Runs on a thread started by MoreAppsMode.checkInstalled, asks the client which entry packages
 * are installed, and posts the result to the mode's handler as message 1, which onMessage stores
 * and sends on as state 7.
 */
package com.evmeRen.superlight.brightness;

import android.os.Message;

import com.evmeRen.moreapps.MAEntry;
import com.evmeRen.moreapps.MoreAppsClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class CheckInstalledTask implements Runnable {

    final MoreAppsMode owner;
    final ArrayList entries;
    final MoreAppsClient client;

    CheckInstalledTask(MoreAppsMode owner, ArrayList entries, MoreAppsClient client) {
        this.owner = owner;
        this.entries = entries;
        this.client = client;
    }

    @Override
    public final void run() {
        // Only installed packages become keys, each mapped to true; a package that is absent is
        // not installed, and duplicate packages collapse to one key.
        HashMap installed = new HashMap();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            MAEntry entry = (MAEntry) iterator.next();
            if (this.client.isInstalled(entry.pack))
                installed.put(entry.pack, true);
        }

        Message message = Message.obtain();
        message.what = 1;
        message.obj = installed;
        this.owner.handler.sendMessage(message);
    }
}
