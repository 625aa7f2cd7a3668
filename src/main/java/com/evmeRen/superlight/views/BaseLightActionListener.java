package com.evmeRen.superlight.views;

import android.content.Context;

import com.evmeRen.rate.RateCallback;

/**
 * After a rating, opens the app's store page through the light's StoreLauncher with the caller's context.
 */
final class BaseLightActionListener implements RateCallback {
	final BaseLight light;

	BaseLightActionListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onRated(final Context context) {
		light.getStoreLauncher().launchDefault(context);
	}
}
