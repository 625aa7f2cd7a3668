/*
 * RelativeLayout whose sendAccessibilityEvent override is empty, so events sent through it on this
 * view go nowhere.
 */
package com.evmeRen.superlight.views.accessibility;

import android.content.Context;
import android.widget.RelativeLayout;

public class LightSourcesAccessibility extends RelativeLayout
{
	public LightSourcesAccessibility(Context context)
	{
		super(context);
	}

	@Override
	public void sendAccessibilityEvent(int eventType)
	{
	}
}
