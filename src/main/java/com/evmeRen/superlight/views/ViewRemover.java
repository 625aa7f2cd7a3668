/*
 * Runnable that, when run, removes its text view from the overlay parent it was created with.
 */
package com.evmeRen.superlight.views;

import android.widget.TextView;

final class ViewRemover implements Runnable {
    final BaseOverlayView parent;
    final TextView view;

    ViewRemover(BaseOverlayView overlay, TextView textView) {
        parent = overlay;
        view = textView;
    }
    @Override
    public final void run() {
        parent.removeView(view);
    }
}
