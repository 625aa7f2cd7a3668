/*
 * Answers the system's request for restriction entries and ignores every other action. It reads
 * whether light mode 2 is active, turns the torch off, and calls goAsync so the broadcast stays
 * open. RestrictionsTask then builds the reply on a new thread, sets the result and finishes it.
 */
package com.evmeRen.superlight.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evmeRen.superlight.brightness.TorchMode;

public class RestrictedProfilesReceiver extends BroadcastReceiver {    
	@Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_GET_RESTRICTION_ENTRIES)) {
        	Bundle extras = intent.getBundleExtra(Intent.EXTRA_RESTRICTIONS_BUNDLE);        	
        	
        	@SuppressLint("NewApi")
            final BroadcastReceiver.PendingResult result = goAsync();
        	
        	final boolean allowLed;
        	TorchMode torch = TorchMode.getInstance();
        	allowLed = TorchMode.getLightMode(context)==2;
        	torch.forceOff(context);
        	
        	(new Thread(new RestrictionsTask(this,context,extras,allowLed,result))).start();
        }
    }
}
