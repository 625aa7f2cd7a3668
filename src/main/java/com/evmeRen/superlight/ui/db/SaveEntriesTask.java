/*
 * Runnable started by ViewDatabase.persist for asynchronous saves. It writes through the
 * synchronized saveEntries, so saves on the same database run one at a time.
 */
package com.evmeRen.superlight.ui.db;

import android.content.Context;

import java.util.ArrayList;

final class SaveEntriesTask implements Runnable {
	final ViewDatabase viewDb;
	final Context context;
	final ArrayList list;

	SaveEntriesTask(ViewDatabase viewDb, Context context, ArrayList list) {
		this.viewDb = viewDb;
		this.context = context;
		this.list = list;
	}

	@Override
	public final void run() {
		viewDb.saveEntries(context, list);
	}

}
