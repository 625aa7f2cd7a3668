package com.evmeRen.superlight.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class LightIntentClickListenerAlt implements View.OnClickListener {
    final ColorLight light;
    final Intent intent;
    final Context context;

    LightIntentClickListenerAlt(ColorLight colorLight, Intent secondActivityIntent, Context context) {
        light = colorLight;
        intent = secondActivityIntent;
        this.context = context;
    }



    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public final void onClick(View v) {
        // Same as the other light intent listener. The new-task flag lets startActivity work from
        // a context that is not an activity, and it stays set on the stored intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
