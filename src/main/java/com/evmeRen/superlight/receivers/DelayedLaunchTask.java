/*
 * Runnable that sleeps for its delay on whatever thread runs it, then starts the stored intent as
 * an activity from the stored context.
 */
package com.evmeRen.superlight.receivers;

import android.content.Context;
import android.content.Intent;

final class DelayedLaunchTask implements Runnable {
	final APIReceiver receiver;
	final Context context;
	final Intent intent;
	final int delayMs;

	DelayedLaunchTask(APIReceiver receiver, int delayMs, Context context, Intent intent) {
		this.receiver = receiver;
		this.delayMs = delayMs;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public final void run() {
        try {
        	// A failed or interrupted sleep is ignored, so the activity still starts, only sooner.
        	Thread.sleep(delayMs);					        	
        } 
        catch (Exception e) {}
        context.startActivity(intent);
	}
}
