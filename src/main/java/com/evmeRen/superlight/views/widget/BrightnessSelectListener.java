/*
 * Copies the value of the picked brightness entry into the owner's config as the widget
 * brightness.
 */
package com.evmeRen.superlight.views.widget;

import android.view.View;
import android.widget.AdapterView;

import com.evmeRen.superlight.misc.ColorChoice;

final class BrightnessSelectListener implements AdapterView.OnItemSelectedListener
{
	final WidgetConfiguration owner;
	
	BrightnessSelectListener (WidgetConfiguration owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		ColorChoice entry = (ColorChoice)parent.getItemAtPosition(position);
		// The value held in entry.color is the brightness level that setupBrightnessSpinner
		// assigned (1, 2 or 3), not a color.
		owner.config.setBrightness(entry.color);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
		
	}
}
