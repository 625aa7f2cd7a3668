/*
 * Fetches an icon for each entry in the owner's item list on a background thread and posts the
 * package-to-bitmap map to the owner's handler as message 0. It stops without posting once the
 * owner's client has been set to null, as MoreAppsMode.reset does. Packages whose icon comes back
 * null are left out of the map.
 */
package com.evmeRen.superlight.brightness;

import android.graphics.Bitmap;
import android.os.Message;

import com.evmeRen.moreapps.MAEntry;
import com.evmeRen.moreapps.MoreAppsClient;

import java.util.HashMap;
import java.util.Iterator;

final class LoadIconsTask implements Runnable {

    final MoreAppsMode owner;
    final MoreAppsClient client;

    LoadIconsTask(MoreAppsMode owner, MoreAppsClient client) {
        this.owner = owner;
        this.client = client;
    }

    @Override
    public final void run() {
        HashMap icons = new HashMap(this.owner.items.size());
        Iterator iterator = this.owner.items.iterator();
        while (iterator.hasNext()) {
            if (this.owner.client == null)
                return;
            MAEntry entry = (MAEntry) iterator.next();
            Bitmap bitmap = this.client.getIcon(entry.pack);
            if (bitmap != null)
                icons.put(entry.pack, bitmap);
        }

        Message message = Message.obtain();
        message.what = 0;
        message.obj = icons;
        this.owner.handler.sendMessage(message);
    }
}
