package com.evmeRen.superlight.views.colorpicker;

import android.widget.CompoundButton;

/* package */
final class DecorationToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ColorController cc;
	final SliderCallback callback;
	final ColorSettingsPanel panel;
	
	DecorationToggleListener(ColorSettingsPanel cp, ColorController cc, SliderCallback callback) {
		this.panel = cp;
		this.cc = cc;
		this.callback = callback;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		cc.setDecorations(isChecked);
		// callback is null when the panel was built through bind, so the callback is optional.
		if (callback != null) {
			callback.onDecorationsToggled(isChecked);
		}
		
		// update dependent options
		panel.setItemEnabled(panel.objectsItemId, isChecked);
		panel.setItemEnabled(panel.flattenItemId, isChecked);
	}
}
