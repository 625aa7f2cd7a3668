/*
 * Background step of ViewDatabase.sync, used when entries exist and the sync preference is set. It
 * reads the stored list of package names. If that list is non-empty, it marks the database as
 * syncing, sends the host and the names to onMessage through the handler, and deletes the file. A
 * missing or empty list leaves syncing untouched.
 */
package com.evmeRen.superlight.ui.db;

import android.os.Message;

import com.evmeRen.superlight.ui.OverlayHostLayout;

import java.util.ArrayList;

final class LoadCheckTask implements Runnable {
 final ViewDatabase viewDb;
 final OverlayHostLayout uiHost;

 LoadCheckTask(ViewDatabase viewDb, OverlayHostLayout uiHost) {
     this.viewDb = viewDb;
     this.uiHost = uiHost;
 }

 @Override
 public final void run() {
     ArrayList list = ViewDatabase.loadCheckList(this.uiHost.getContext());
     if (list != null && list.size() != 0) {
         this.viewDb.syncing = true;
         Message message = Message.obtain();
         message.obj = new Object[]{this.uiHost, list};
         this.viewDb.handler.sendMessage(message);
         this.uiHost.getContext().deleteFile("views_db_check");
     }
 }
}
