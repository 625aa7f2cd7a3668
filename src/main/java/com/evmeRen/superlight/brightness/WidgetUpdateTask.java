package com.evmeRen.superlight.brightness;

import android.content.Context;

import com.evmeRen.superlight.receivers.WidgetProvider;

final class WidgetUpdateTask implements Runnable {

	final TorchMode owner;
	final Context context;
	final boolean flag;
	final int value;
	
	WidgetUpdateTask(TorchMode owner, Context context, boolean flag, int value) {
		this.owner = owner;
		this.context = context;
		this.flag = flag;
		this.value = value;
	}
	
	@Override
	public final void run() {
        // 2 matches TorchMode's typeId. value is the level count and flag says whether the light
        // is on.
        WidgetProvider.updateWidgets(context, 2, flag, 0, value, null);
	}
}
