package com.evmeRen.superlight.views;

import android.view.View;

import com.evmeRen.helper.WeakHandler;

final class StrobeClickListener implements View.OnClickListener {
    final Strobe owner;

    StrobeClickListener(Strobe strobeLight) {
        owner = strobeLight;
    }



    @Override
    public final void onClick(View v) {
        // The timer is cancelled and then scheduled again, so a running banner timeout restarts.
        owner.setTimerEnabled(false);
        owner.setTimerEnabled(true);
        owner.screenLevel().restoreSystemUi();
        owner.resetTimer();
        // The handler is created once and reused. An existing handler drops the pending message
        // first, so the 3 s count starts again from this tap.
        if (owner.handler3 == null) {
            owner.handler3 = new WeakHandler(owner);
        } else {
            owner.onStop2();
        }
        // Sends an empty message with what 0 after 3000 ms, that is 3 seconds.
        owner.handler3.sendEmptyMessageDelayed(0, 3000L);
    }
}
