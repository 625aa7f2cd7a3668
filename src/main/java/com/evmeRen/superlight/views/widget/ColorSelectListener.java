/*
 * Reacts to a pick in the color spinner by re-rendering the owner's preview with the new color.
 */
package com.evmeRen.superlight.views.widget;

import android.view.View;
import android.widget.AdapterView;

import com.evmeRen.superlight.misc.ColorChoice;

final class ColorSelectListener implements AdapterView.OnItemSelectedListener
{
	final WidgetConfiguration owner;
	
	ColorSelectListener (WidgetConfiguration owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		ColorChoice entry = (ColorChoice)parent.getItemAtPosition(position);
		// The current type is passed through unchanged. updatePreview then writes both the color
		// and the type back into config, so nothing is stored here directly.
		owner.updatePreview(this.owner.config.getType(), entry.color);	
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
		
	}
}
