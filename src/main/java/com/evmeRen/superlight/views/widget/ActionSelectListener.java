/*
 * Handles picks in the action spinner by writing the chosen action into the owner's shared config.
 * It also switches the owner's light-only rows on or off to match the pick.
 */
package com.evmeRen.superlight.views.widget;

import android.view.View;
import android.widget.AdapterView;

import com.evmeRen.superlight.misc.KeyValue;

final class ActionSelectListener implements AdapterView.OnItemSelectedListener
{
	final WidgetConfiguration owner;
	
	ActionSelectListener (WidgetConfiguration owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		KeyValue item = (KeyValue)parent.getItemAtPosition(position);
		
		// The "light" entry is the one that buildActionAdapter adds first in light mode. Any other
		// key names a data entry, so its key and label are saved as the ref and light names.
		if (item.key.equals("light"))
		{
			owner.config.setFunction(2);
			owner.setLightRowsEnabled(true);
		}
		else
		{
			owner.config.setFunction(1);
			owner.config.setRefName(item.key);
			owner.config.setLightName(item.toString());
			owner.setLightRowsEnabled(false);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
		
	}
}
