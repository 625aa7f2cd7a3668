/*
 * Base receiver that keeps its registering context so it can unregister itself.
 */
package com.evmeRen.light;

import android.content.BroadcastReceiver;
import android.content.Context;

abstract class UnregisterableReceiver extends BroadcastReceiver {

    private Context context;

    public UnregisterableReceiver(Context context) {

        this.context = context;
    }
    
    final public void unregister() {
    	
    	// Call once only: the context is cleared, so a second call throws.
    	this.context.unregisterReceiver(this);
    	this.context = null;
    }
}
