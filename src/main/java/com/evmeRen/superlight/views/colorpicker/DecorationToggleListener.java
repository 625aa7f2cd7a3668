package com.evmeRen.superlight.views.colorpicker;

import android.widget.CompoundButton;

/* package */
final class DecorationToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ColorController cc;
	final SliderCallback shc;
	final ColorSettingsPanel panel;
	
	DecorationToggleListener(ColorSettingsPanel cp, ColorController cc, SliderCallback shc) {
		this.panel = cp;
		this.cc = cc;
		this.shc = shc;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		cc.setDecorations(isChecked);
		// shc is null when the panel was built through bind, so the power callback is optional.
		if (shc != null) {
			shc.onPowerChanged(isChecked);
		}
		
		// update dependent options
		panel.setItemEnabled(panel.objectsItemId, isChecked);
		panel.setItemEnabled(panel.flattenItemId, isChecked);
	}
}
