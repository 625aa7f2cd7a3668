/*
 * Marker TextView subtype whose labels SettingsView keeps disabled and never moves focus onto.
 */
package com.evmeRen.misc.settings;

import android.content.Context;
import android.widget.TextView;

final class HeaderTextView extends TextView {

    public HeaderTextView(Context context) {
        super(context);
    }

}
