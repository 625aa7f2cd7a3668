/*
 * Runnable that writes a DB object, using Java serialization, to the stream that
 * MoreAppsClient.openOutput returns for the owner's file name.
 */
package com.evmeRen.moreapps;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

final class SaveDbTask implements Runnable {
    final MoreAppsClient owner;
    final Context context;
    final DB db;

    SaveDbTask(MoreAppsClient client, Context context, DB db) {
        this.owner = client;
        this.context = context;
        this.db = db;
    }

    @Override
    public final void run() {
        ObjectOutputStream os = null;

        try {
            FileOutputStream fos = MoreAppsClient.openOutput(context, owner.getFileName());
            os = new ObjectOutputStream(fos);
            // The whole object graph is written, so each element of db.entries must itself be
            // Serializable, as MAEntry is, or writeObject throws.
            os.writeObject(db);
        } catch (Exception ex) {
        } finally {
            // Closing the object stream also flushes it and closes the underlying file stream.
            if (os != null) try { os.close(); } catch (Exception ignored) { }
        }
    }
}
