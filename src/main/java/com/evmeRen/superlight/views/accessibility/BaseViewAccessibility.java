/*
 * Accessibility delegate for a BaseOverlayView host that adds the host's panel-buttons view as a
 * child node, and hides those buttons from accessibility only while the superclass fills in the
 * host's node info.
 */
package com.evmeRen.superlight.views.accessibility;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evmeRen.superlight.views.BaseOverlayView;

@SuppressLint("NewApi")
public class BaseViewAccessibility extends View.AccessibilityDelegate
{
	@Override
	public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
	{
		// The host must be a BaseOverlayView, and any other view throws ClassCastException here.
		BaseOverlayView overlayView = (BaseOverlayView) host;
		View buttonsView = overlayView.getPanelButtons();
		if (buttonsView != null)
		{
			info.addChild(buttonsView);
			buttonsView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		super.onInitializeAccessibilityNodeInfo(host, info);
		if (buttonsView != null)
			buttonsView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
	}
}
