/*
 * Saves the switch state under BaseOverlayView.ledNotPrefKey. On devices where
 * BaseOverlayView.isModernDevice() is true, it also starts or stops the notification service to
 * match.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evmeRen.helper.PrefsHelper;

final class ServiceSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final SharedPreferences prefs;
	final Context context;
	final BaseOverlayView settings;

	ServiceSwitchListener(final BaseOverlayView settings, final SharedPreferences preferences, final Context context) {
		this.settings = settings;
		prefs = preferences;
		this.context = context;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(BaseOverlayView.ledNotPrefKey, isChecked);
		PrefsHelper.applyEditor(editor);

		// On other devices only the preference changes; the service is neither started nor stopped
		// here.
		if (BaseOverlayView.isModernDevice()) {
			if (isChecked) {
				BaseOverlayView.startNotificationService(context);
			} else {
				// The service is identified by the intent from getNotificationServiceIntent;
				// stopService on a service that is not running just returns false.
				context.stopService(BaseOverlayView.getNotificationServiceIntent(context));
			}
		}
	}
}
