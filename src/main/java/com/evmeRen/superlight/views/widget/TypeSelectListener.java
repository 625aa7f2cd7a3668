package com.evmeRen.superlight.views.widget;

import android.view.View;
import android.widget.AdapterView;

import com.evmeRen.superlight.misc.ColorChoice;

/**
 * Changes the widget type from the spinner while keeping the current color; updatePreview also
 * stores the type in config.
 */
final class TypeSelectListener implements AdapterView.OnItemSelectedListener
{
	final WidgetConfiguration owner;
	
	TypeSelectListener (WidgetConfiguration owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onItemSelected (AdapterView<?> view, View arg1, int arg2, long arg3)
	{
		ColorChoice entry = (ColorChoice)view.getItemAtPosition(arg2);
		owner.updatePreview(entry.color, this.owner.config.getColor());
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0)
	{
		
	}
}
