/*
 * Node provider that holds its view weakly and answers only the request for the host node itself
 * (View.NO_ID) with node info built from that view. Any virtual id, or a view that has been
 * collected, yields null.
 */
package com.evmeRen.superlight.views.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.lang.ref.WeakReference;

final class ViewNodeProvider extends AccessibilityNodeProvider
{
	private WeakReference viewRef;

	public ViewNodeProvider(View view)
	{
		viewRef = new WeakReference(view);
	}

	@Override
	public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId)
	{
		AccessibilityNodeInfo result = null;
		if (virtualViewId == View.NO_ID)
		{
			View view = (View) viewRef.get();
			if (view != null)
			{
				result = AccessibilityNodeInfo.obtain(view);
				result.setPackageName(view.getContext().getPackageName());
				result.setClassName(view.getClass().getName());
				// NO_ID here makes the node's source the host view itself, not a virtual child.
				result.setSource(view, virtualViewId);
			}
		}
		return result;
	}
}
