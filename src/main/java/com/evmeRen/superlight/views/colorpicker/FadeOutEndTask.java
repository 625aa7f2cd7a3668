/*
 * Finishes a FadeView fade-out by hiding the view and reporting shown as false through
 * onShownChanged.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.view.View;

final class FadeOutEndTask implements Runnable {

    final FadeOutListener listener;

    FadeOutEndTask(FadeOutListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.fadeView.setVisibility(View.INVISIBLE);
        this.listener.fadeView.onShownChanged(false);
    }
}
