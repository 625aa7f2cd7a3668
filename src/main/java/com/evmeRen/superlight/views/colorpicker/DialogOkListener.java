package com.evmeRen.superlight.views.colorpicker;

import android.content.DialogInterface;

/* package */
final class DialogOkListener implements DialogInterface.OnClickListener {
	final ColorSettingsPanel panel;
	DialogOkListener(ColorSettingsPanel cp) {
		panel = cp;
	}
	
	/**
	 * Selection changes are applied on each item click, so OK has no work.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// nothing to do, the dialog closes itself
	}
}
