/*
 * Runnable that removes the listener's owner view from the listener's layout, and does nothing
 * when that layout is null.
 */
package com.evmeRen.superlight.views.colorpicker;

final class RemoveViewTask implements Runnable
{
	final HintFadeOutListener listener;

	RemoveViewTask(HintFadeOutListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		if (listener.layout != null)
		{
			listener.layout.removeView(listener.owner);
		}
	}
}
