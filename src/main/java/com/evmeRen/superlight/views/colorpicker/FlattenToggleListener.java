/*
 * Saves the flatten setting as the inverse of the switch, because the panel shows this switch
 * checked when flattening is off.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.widget.CompoundButton;

/* package */
final class FlattenToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ColorController cc;
	final ColorSettingsPanel panel;
	
	FlattenToggleListener(ColorSettingsPanel cp, ColorController cc) {
		this.panel = cp;
		this.cc = cc;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		cc.setFlatten(!isChecked);
	}
}
