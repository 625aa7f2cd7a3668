/*
 * Saves the objects switch through the controller, which fades objects out when off and fades them
 * in only while decorations are enabled.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.widget.CompoundButton;

/* package */
final class ObjectsToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ColorController cc;
	final ColorSettingsPanel panel;
	
	ObjectsToggleListener(ColorSettingsPanel cp, ColorController cc) {
		this.panel = cp;
		this.cc = cc;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		cc.setObjects(isChecked);
	}
}
