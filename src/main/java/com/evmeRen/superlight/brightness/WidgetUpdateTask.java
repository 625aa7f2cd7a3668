/*
 * Runnable that TorchMode.startWidgetUpdate runs on its own thread to pass the on flag and a level
 * value to WidgetProvider.updateWidgets.
 */
package com.evmeRen.superlight.brightness;

import android.content.Context;

import com.evmeRen.superlight.receivers.WidgetProvider;

final class WidgetUpdateTask implements Runnable {

	final TorchMode owner;
	final Context context;
	final boolean on;
	final int levelCount;
	
	WidgetUpdateTask(TorchMode owner, Context context, boolean on, int levelCount) {
		this.owner = owner;
		this.context = context;
		this.on = on;
		this.levelCount = levelCount;
	}
	
	@Override
	public final void run() {
        // 2 matches TorchMode's typeId.
        WidgetProvider.updateWidgets(context, 2, on, 0, levelCount, null);
	}
}
