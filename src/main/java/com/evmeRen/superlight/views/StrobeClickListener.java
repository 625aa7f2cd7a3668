package com.evmeRen.superlight.views;

import android.view.View;

import com.evmeRen.helper.WeakHandler;

final class StrobeClickListener implements View.OnClickListener {
    final Strobe owner;

    StrobeClickListener(Strobe strobe) {
        owner = strobe;
    }



    @Override
    public final void onClick(View v) {
        // The timer is cancelled and then scheduled again, so a running banner timeout restarts.
        owner.setTimerEnabled(false);
        owner.setTimerEnabled(true);
        owner.getScreenController().restoreSystemUi();
        owner.resetTimer();
        // The handler is created once and reused. An existing handler drops the pending message
        // first, so the 3 s count starts again from this tap.
        if (owner.immersiveHandler == null) {
            owner.immersiveHandler = new WeakHandler(owner);
        } else {
            owner.cancelImmersiveRestore();
        }
        // Sends an empty message with what 0 after 3000 ms, that is 3 seconds.
        owner.immersiveHandler.sendEmptyMessageDelayed(0, 3000L);
    }
}
