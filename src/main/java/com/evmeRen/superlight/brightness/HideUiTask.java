package com.evmeRen.superlight.brightness;

import android.view.View;

/**
 * Runnable that hides the UI currently immersive.
 */
final class HideUiTask implements Runnable {
    /**
     * The controller that owns the immersive view.
     */
    final ScreenController ctrl;
    /**
     * The view whose system UI is hidden.
     */
    final View view;

    /**
     * Creates a runnable that will hide the UI for the given view.
     *
     * @param ctrl The controlling Class.
     * @param view The view that brings up the system UI as result of
     *             user interaction.
     */
    HideUiTask(ScreenController ctrl, View view) {
        this.ctrl = ctrl;
        this.view = view;
    }

    @Override
    public final void run() {
        // The task stops once the controller clears immersiveView. It hides again on the view it
        // was created with but re-posts through the controller's current view and runnable.
        if (ctrl.immersiveView != null) {
            // Hide the navigation bar again.
            ScreenController.invokeSystemUiFlags(view,
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Re-post to keep it hidden.
            ctrl.immersiveView.postDelayed(ctrl.hideUiRunnable,
                    4000L);
        }
    }
}
