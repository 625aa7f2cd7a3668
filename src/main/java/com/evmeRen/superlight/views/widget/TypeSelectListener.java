/*
 * Reacts to a pick in the widget type spinner by re-rendering the owner's preview with the new
 * type.
 */
package com.evmeRen.superlight.views.widget;

import android.view.View;
import android.widget.AdapterView;

import com.evmeRen.superlight.misc.ColorChoice;

final class TypeSelectListener implements AdapterView.OnItemSelectedListener
{
	final WidgetConfiguration owner;
	
	TypeSelectListener (WidgetConfiguration owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onItemSelected (AdapterView<?> parent, View view, int position, long id)
	{
		ColorChoice entry = (ColorChoice)parent.getItemAtPosition(position);
		// The type value travels in entry.color and is paired with the color already in config.
		// updatePreview stores both values.
		owner.updatePreview(entry.color, this.owner.config.getColor());
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
		
	}
}
