package com.evmeRen.superlight.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class LightIntentClickListener implements View.OnClickListener {
    final ColorLight light;
    final Intent intent;
    final Context context;

    LightIntentClickListener(ColorLight colorLight, Intent activityIntent, Context context) {
        light = colorLight;
        intent = activityIntent;
        this.context = context;
    }
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public final void onClick(View v) {
        // The new-task flag lets startActivity work when the context is not an activity. The flag
        // is added to the stored intent, so repeated clicks keep it set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
