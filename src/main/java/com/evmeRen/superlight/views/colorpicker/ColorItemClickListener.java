/*
 * Toggles a palette color in the controller's selection when a row of the multi-choice color
 * dialog is tapped, and sets the row's check mark to match the outcome.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmeRen.superlight.misc.ColorChoice;
import com.evmeRen.superlight.misc.ColorChoiceAdapter;

/* package */
final class ColorItemClickListener implements AdapterView.OnItemClickListener {
	final ColorChoiceAdapter adapter;
	final ColorController cc;
	final ListView list;
	final ColorSettingsPanel panel;
	
	ColorItemClickListener(ColorSettingsPanel cp, ColorChoiceAdapter adapter, ColorController cc, ListView list) {
		this.panel = cp;
		this.adapter = adapter;
		this.cc = cc;
		this.list = list;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		final int color = ((ColorChoice)adapter.getItem(position)).color;
		if (cc.containsColor(color)) {				
			// keep at least one color selected
			if (cc.colorCount() > 1) {
				list.setItemChecked(position, false);
				cc.removeColor(Integer.valueOf(color));
			} else {
				// Removing the only selected color is refused, and the row is checked again so the
				// last color still shows as selected.
				list.setItemChecked(position, true);
			}
		} else {
			// addColor inserts the color in palette order, saves the list in the background and
			// shows its ripple.
			cc.addColor(color);
			list.setItemChecked(position, true);
		}
	}
}
