/*
 * Routes an incoming intent to hooks that subclasses can override: the int extra "t" picks a light
 * command (1) or a config delivery (2), and for light commands the "la" extra decides whether
 * onLightCommand fires. Both hooks do nothing by default. handle is final, so subclasses cannot
 * change the dispatch. createIntent builds intents aimed at APIReceiver that carry this package as
 * "ip", so they pass handle's sender check.
 */
package com.evmeRen.superlight.misc;

import android.content.Context;
import android.content.Intent;

import com.evmeRen.superlight.receivers.APIReceiver;
import com.evmeRen.tfclient.config.TFConfig;

public abstract class ApiIntentHandler {

    protected void onLightCommand() {
    }

    protected void onConfigReceived(TFConfig config) {
    }

    /**
     * Dispatches the intent; subclasses call it once their own fields are set.
     */
    protected final void handle(Context context, Intent intent) {
        // Only handle intents without a sender or sent by this package
        String sender = intent.getStringExtra("ip");
        if (sender != null && !sender.equals(context.getPackageName()))
            return;
        // A missing "t" reads as 0 and matches no case, so the intent is ignored.
        switch (intent.getIntExtra("t", 0)) {
            case 1: {
                // Only "la" values 1, 2 and 3 reach onLightCommand; 4, a missing value (0) and
                // anything else do not.
                switch (intent.getIntExtra("la", 0)) {
                    case 2:
                        onLightCommand();
                        break;
                    case 3:
                    case 1: {
                        intent.getIntExtra("lb", 0);
                        intent.getIntExtra("tm", 0);
                        onLightCommand();
                        break;
                    }
                    case 4: {
                        intent.getStringExtra("rn");
                        break;
                    }
                }
                break;
            }
            case 2: {
                // The extras class loader is set before unparcelling so the app's own TFConfig
                // class can be resolved; a missing "lcfg" extra passes null to onConfigReceived.
                intent.setExtrasClassLoader(context.getClassLoader());
                onConfigReceived((TFConfig) intent.getParcelableExtra("lcfg"));
                break;
            }
        }
    }

    public static Intent createIntent(Context context, String action) {
        Intent intent = new Intent(context, APIReceiver.class);
        intent.putExtra("ip", context.getPackageName());
        intent.putExtra("act", action);
        return intent;
    }
}
