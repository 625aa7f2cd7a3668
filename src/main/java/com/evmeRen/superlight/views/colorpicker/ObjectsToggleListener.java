package com.evmeRen.superlight.views.colorpicker;

import android.widget.CompoundButton;

/* package */
final class ObjectsToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ColorController cc;
	final ColorSettingsPanel cp1;
	
	ObjectsToggleListener(ColorSettingsPanel cp, ColorController cc) {
		this.cp1 = cp;
		this.cc = cc;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores the choice. Objects appear only while decorations are also enabled.
		cc.setObjects(isChecked);
	}
}
