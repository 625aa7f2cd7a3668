package com.evmeRen.superlight.views;

import android.view.View;

final class BaseLightClickListener implements View.OnClickListener {
    final BaseLight owner;

    BaseLightClickListener(BaseLight baseLight) {
        owner = baseLight;
    }



    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public final void onClick(View v) {
        // All click handling is left to the light; the clicked view is never examined.
        owner.dismissOverlay();
    }
}
