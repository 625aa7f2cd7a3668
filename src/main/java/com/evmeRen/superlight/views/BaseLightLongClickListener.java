package com.evmeRen.superlight.views;

import android.view.View;

final class BaseLightLongClickListener implements View.OnLongClickListener {
    final BaseLight owner;
    BaseLightLongClickListener(BaseLight baseLight) {
        owner = baseLight;
    }



    /**
     * Called when a view has been clicked and held.
     *
     * @param v The view that was clicked and held.
     * @return true if the callback consumed the long click, false otherwise.
     */
    @Override
    public final boolean onLongClick(View v) {
        // Returning true consumes the long press, so no normal click follows on release.
        BaseLight.stopTimer(owner);
        return true;
    }
}
