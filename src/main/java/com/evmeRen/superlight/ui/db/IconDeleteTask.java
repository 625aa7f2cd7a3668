/*
 * Runnable that deletes an entry's icon file on the thread started by
 * DataEntry.removeIconFileAsync.
 */
package com.evmeRen.superlight.ui.db;

import android.content.Context;

final class IconDeleteTask implements Runnable {
	final DataEntry entry;
	final Context context;

	IconDeleteTask(DataEntry entry, Context context) {
		this.entry = entry;
		this.context = context;
	}

	@Override
	public final void run() {
		context.deleteFile(entry.getIconFileName());
	}

}
