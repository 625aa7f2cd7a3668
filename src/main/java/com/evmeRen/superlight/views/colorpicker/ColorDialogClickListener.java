/*
 * Opens the color selection dialog when clicked, passing the stored dialog context, string-lookup
 * context and controller to the panel's showColorDialog.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.content.Context;
import android.view.View;

/* package */
final class ColorDialogClickListener implements View.OnClickListener {
	final Context context;
	/**
	 * Context for string lookups; bind passes the same context for both fields.
	 */
	final Context targetcontext;
	final ColorController cc;
	final ColorSettingsPanel panel;
	
	ColorDialogClickListener(ColorSettingsPanel cp, Context context, Context targetcontext, ColorController cc) {
		this.panel = cp;
		this.context = context;
		this.targetcontext = targetcontext;
		this.cc = cc;
	}
	
	@Override
	public final void onClick(View v) {
		panel.showColorDialog(context, targetcontext, cc);
	}
}
