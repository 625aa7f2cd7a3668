package com.evmeRen.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

// Only loaded through reflection from AccessibilityCompat, so that platforms
//   lacking these APIs never have to verify it.
@SuppressLint("NewApi")
class ACCompatibility {
    /**
     * Does nothing while accessibility is off. From API 16 the message is shown as a short Toast,
     * and below that it is sent as a synthetic accessibility event.
     */
    public static void announceForAccessibility(Context context, CharSequence message) {
        if (AccessibilityCompat.isAccessibilityEnabled(context)) {
            int sdkInt = AndroidUtils.getSdkVersion();
            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                // API 14 and 15 send a window-state event; older platforms send a
                // notification-state event.
                AccessibilityEvent event = AccessibilityEvent.obtain(
                        sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                                : AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                // Let's pretend the announcement came from this application:
                event.setClassName(ACCompatibility.class.getName());
                event.setPackageName(context.getPackageName());
                event.setEventTime(System.currentTimeMillis());
                event.setEnabled(true);
                // The one thing that is generally important:
                event.getText().add(message);
                AccessibilityManager accessManager = (AccessibilityManager)
                        context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                // The platform accessibility manager dispatches the event to any active
                // accessibility services.
                accessManager.sendAccessibilityEvent(event);
            }
        }
    }
}
