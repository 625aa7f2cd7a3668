/*
 * Layout container whose accessibility node provider depends on the overlay it was built for.
 * While that overlay's panel is not idle, it returns a ViewNodeProvider for itself, created on
 * first need and reused after that. Otherwise it returns the platform default. It holds the
 * overlay only weakly, so once the overlay is collected it also falls back to the default.
 */
package com.evmeRen.superlight.views.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.RelativeLayout;

import com.evmeRen.superlight.views.BaseOverlayView;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class BaseViewContainerAccessibility extends RelativeLayout
{
	private ViewNodeProvider nodeProvider;
	@SuppressWarnings("rawtypes")
	private WeakReference controllerRef;

	public BaseViewContainerAccessibility(Context context, BaseOverlayView overlayView)
	{
		super(context);
		controllerRef = new WeakReference<BaseOverlayView>(overlayView);
		setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
	}

	@Override
	public AccessibilityNodeProvider getAccessibilityNodeProvider()
	{
		AccessibilityNodeProvider nodeProvider;
		@SuppressWarnings("unchecked")
		BaseOverlayView overlayView = (BaseOverlayView) controllerRef.get();
		// A cleared weak reference counts the same as an idle panel.
		if (overlayView != null && !overlayView.isPanelIdle())
		{
			if (this.nodeProvider == null)
			{
				this.nodeProvider = new ViewNodeProvider(this);
			}
			nodeProvider = this.nodeProvider;
		}
		else
		{
			nodeProvider = super.getAccessibilityNodeProvider();
		}
		return nodeProvider;
	}
}
