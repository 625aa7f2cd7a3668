package com.evmeRen.superlight.views.colorpicker;

import android.widget.CompoundButton;

/* package */
final class MoodToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ColorController cc;
	final SliderCallback shc;
	final ColorSettingsPanel panel;
	
	MoodToggleListener(ColorSettingsPanel cp, ColorController cc, SliderCallback shc) {
		this.panel = cp;
		this.cc = cc;
		this.shc = shc;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		cc.setMood(isChecked);
		// shc may be null. The controller still stores and applies the mood setting without it.
		if (shc != null) {
			shc.onVisibleChanged(isChecked);
		}
	}
}
