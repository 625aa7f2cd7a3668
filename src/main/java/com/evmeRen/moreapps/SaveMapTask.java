package com.evmeRen.moreapps;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

final class SaveMapTask implements Runnable {
    final MoreAppsClient owner;
    final Context context;

    final HashMap map;

    SaveMapTask(MoreAppsClient client, Context context, HashMap map) {
        this.owner = client;
        this.context = context;
        this.map = map;
    }

    @Override
    public final void run() {
        ObjectOutputStream os = null;

        try {
            // The icon file, not the DB file of getFileName(). MODE_PRIVATE replaces any existing
            // file of this name, so each run overwrites the previous contents rather than appending.
            FileOutputStream fos = context.openFileOutput(owner.getIconFileName(), Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            // The whole map goes out as one object; every key and value must be Serializable for
            // the write to succeed.
            os.writeObject(map);
        } catch (Exception ex) {
        } finally {
            if (os != null) try { os.close(); } catch (Exception ignored) { }
        }
    }
}
