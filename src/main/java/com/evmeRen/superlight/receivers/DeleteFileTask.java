/*
 * Runnable that deletes one widget's private config file, named by WidgetProvider.configFileName,
 * so the file work can run off the caller's thread.
 */
package com.evmeRen.superlight.receivers;

import android.content.Context;

final class DeleteFileTask implements Runnable {
	final Context context;
	final int appWidgetId;

	DeleteFileTask(Context context, int id) {
		this.context = context;
		this.appWidgetId = id;
	}

	@Override
	public final void run() {
		this.context.deleteFile(WidgetProvider.configFileName(this.appWidgetId));
	}
}
