// Stand-in plugin (another program that can't be had here): the TFView a plugin package offers to the host's PluginView.
package com.evmeRen.superlight.sampleplugin;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Built by PluginView with (plugin context, bridge); answers onHostMessage codes with the plainest
 * values (status 2 = usable, host version 0 or above) and, when its layout is built (code 6), shows
 * the host's app_name asked through the bridge (op 27).
 */
public class TFView extends RelativeLayout {
    private final Object bridge;
    private final TextView text;

    public TFView(Context context, Object bridge) {
        super(context);
        this.bridge = bridge;
        text = new TextView(context);
        addView(text);
    }

    private Object host(int op, Object... args) {
        try {
            Method m = bridge.getClass().getMethod("onPluginMessage", int.class, Object[].class);
            m.setAccessible(true);
            return m.invoke(bridge, op, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Object onHostMessage(int code, Object[] args) {
        switch (code) {
            case 1: case 2: return false;
            case 6: text.setText((String) host(27, "app_name", new Object[0])); return null;
            case 12: case 16: return 0;
            case 13: return 2;
            case 15: return "Sample plugin";
            case 17: case 18: return getContext().getPackageName();
            default: return null;
        }
    }
}
