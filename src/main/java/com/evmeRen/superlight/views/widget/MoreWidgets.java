/*
 * Overlay view that hosts a MoreAppsLayout controller. The controller is built in initLayout and
 * released and cleared in onDetach. When the superclass's initLayout already returns true,
 * initLayout returns true and builds nothing. Otherwise it sets the background, picks paddings
 * from the device kind and screen size, creates the controller and updates the timer state. Plugin
 * events with id 5 reach the controller once the view is initialized, and width changes relayout
 * the controller and recompute the timer state.
 */
package com.evmeRen.superlight.views.widget;

import android.widget.RelativeLayout;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.brightness.MoreAppsMode;
import com.evmeRen.superlight.misc.MoreAppsLayout;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.views.BaseOverlayView;

public class MoreWidgets extends BaseOverlayView
{
	private MoreAppsLayout controller;

	public MoreWidgets(OverlayHostLayout host)
	{
		super(host);
	}

	private void updateTimerState()
	{
		if (isSmallScreen(true))
		{
			markPending();
		}
		else
		{
			setTimerEnabled(false);
		}
	}

	@Override
	public final boolean tryLaunchPlugin()
	{
		boolean launched = false;
		// The transition happens only while the controller is not launched, and the method returns
		// whether it happened.
		if (!controller.isLaunched())
		{
			host.transitionTo(host.createViewOfClass(WidgetConfiguration.class), 0, 1,
												 null, getCustomTag());
			launched = true;
		}
		return launched;
	}

	@Override
	public final void onPluginEvent(int id, int value, int tag, Object customObject)
	{
		super.onPluginEvent(id, value, tag, customObject);
		if (id == 5 && isInitialized())
		{
			controller.handleMessage(value, tag, customObject);
		}
	}

	@Override
	public final void onShown(boolean firstShow)
	{
		super.onShown(firstShow);
		// This relies on initLayout having built the controller, since a null controller throws
		// NullPointerException here.
		controller.activate();
	}

	@Override
	public final boolean initLayout(RelativeLayout layout)
	{
		boolean visible = false;
		if (super.initLayout(layout))
		{
			visible = true;
		}
		else
		{
			DrawableHelper.setViewBackground(layout, createBackground());
			DrawableHelper drawableHelper = getLayoutHelper();
			int smallPadding = drawableHelper.scalePixels(10);
			int largePadding = getDefaultPadding() + drawableHelper.scalePixels(18);
			boolean specialDevice = isSpecialDevice();
			// Special devices get 10 scaled pixels for both paddings, and all others get the
			// default padding plus 18 scaled pixels.
			int padding1 = specialDevice ? smallPadding : largePadding;
			int padding2 = specialDevice ? smallPadding : largePadding;
			int extraHeightWide = isSmallScreen(false) ? smallPadding : 0;
			controller = new MoreAppsLayout(getHost(), isWideScreen(), getViewName(), getCustomTag(),
																			padding1, padding2, extraHeightWide);
			layout.addView(controller);
			((MoreAppsMode) getPanelItem(5)).bindListener();
			updateTimerState();
		}
		return visible;
	}

	@Override
	public final void onDetach(RelativeLayout layout)
	{
		// Release is guarded by isInitialized, so a view that was never built skips straight to
		// the superclass.
		if (isInitialized())
		{
			controller.release();
			controller = null;
		}
		super.onDetach(layout);
	}

	@Override
	public final void setWideScreen(boolean wideScreen)
	{
		super.setWideScreen(wideScreen);
		// Like onShown, this needs a controller built by initLayout.
		controller.relayout(wideScreen);
		updateTimerState();
	}

	@Override
	protected final int checkAvailability()
	{
		return 2;
	}
}
