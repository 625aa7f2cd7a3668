/*
 * Runnable used by DataEntry.refreshIcon to write a plugin icon off the calling thread. It calls
 * saveIconBitmap with the stored context and drawable.
 */
package com.evmeRen.superlight.ui.db;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

final class IconSaveTask implements Runnable {
	final DataEntry entry;
	final Context context;
	final BitmapDrawable drawable;

	IconSaveTask(DataEntry entry, Context context, BitmapDrawable drawable) {
		this.entry = entry;
		this.context = context;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		entry.saveIconBitmap(context, drawable);
	}

}
