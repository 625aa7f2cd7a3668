package com.evmeRen.superlight.views.colorpicker;

import android.widget.CompoundButton;

/* package */
final class MoodToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ColorController cc;
	final SliderCallback callback;
	final ColorSettingsPanel panel;
	
	MoodToggleListener(ColorSettingsPanel cp, ColorController cc, SliderCallback callback) {
		this.panel = cp;
		this.cc = cc;
		this.callback = callback;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		cc.setMood(isChecked);
		// callback may be null. The controller still stores and applies the mood setting without it.
		if (callback != null) {
			callback.onMoodToggled(isChecked);
		}
	}
}
