/*
 * Shows a view handed over through the static pendingView in a small frame pushed into the
 * bottom-right corner, and finishes itself once two events have both happened: destroyInstance
 * marks it destroyed and markInstanceVisible marks it visible. Whichever comes second queues a
 * delayed message, and onMessage then moves the task to the back and finishes.
 */
package com.evmeRen.light;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evmeRen.light.support.CallbackHandler;
import com.evmeRen.light.support.MessageCallback;

/**
 * Activity that hosts the pending preview view while the light is switched.
 */
public class LightActivity extends Activity implements MessageCallback {
    /**
     * Set by the caller before the activity is created; onCreate takes it and sets it back to
     * null.
     */
    public static View pendingView;
    private static LightActivity instance = null;
    private boolean destroyed = false;
    private boolean visible = false;
    private View preview;
    private FrameLayout container;
    private CallbackHandler handler;
    
    public static void destroyInstance() {
        if (instance != null) {
            instance.destroyed = true;
            instance.scheduleFinish();
            instance = null;
        }
    }
    
    public static void markInstanceVisible() {
        if (instance != null) {
            instance.markVisible();
        }
    }
    
    private void scheduleFinish() {
        // Both flags are required, so the two calls may arrive in either order; only the second
        // one queues the finish, 70 ms later.
        if (visible && destroyed) {
            handler.sendEmptyMessageDelayed(0, 70);
        }
    }
    
    private void markVisible() {
        if (!visible) {
            visible = true;
            scheduleFinish();
        }
    }
    
    @Override
    public final void onMessage(Message msg, int i) {
        moveTaskToBack(true);
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        handler = new CallbackHandler(this);
        //check if we have a preview view to show
        if (pendingView == null) {
            // With nothing to show, the activity marks itself destroyed (not yet visible, so
            // nothing is queued) and then visible, which queues the finish about 70 ms after
            // creation.
            destroyInstance();
            markVisible();
        } else {
            preview = pendingView;
            pendingView = null;
            
            PreviewLayout layout = new PreviewLayout(this);
            layout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            setContentView(layout);
            
            container = new FrameLayout(this);
            container.setLayoutParams(new FrameLayout.LayoutParams(176, 144));
            
            layout.addView(container);
            container.addView(preview);
        }
    }
    
    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // Consumes every key release.
        return true;
    }
}
