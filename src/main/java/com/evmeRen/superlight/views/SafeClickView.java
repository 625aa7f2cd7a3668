/*
 * View that hides the overlay panel on click only under some conditions and otherwise swallows the
 * click.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.ScreenMetrics;

final class SafeClickView extends View {
	final BaseOverlayView overlay;
	final Context appContext;
	
	SafeClickView(BaseOverlayView base, Context context, Context appCtx) {
		super(context);
		this.overlay = base;
		this.appContext = appCtx;
	}
	
	public final boolean performClick() {
		// Requires a shown panel, a screen layout size above 2, and either no touch exploration or
		// Jelly Bean or later.
		if (overlay.isPanelShown() && ScreenMetrics.getScreenLayoutSize() > 2 && (
			!AccessibilityCompat.isTouchExplorationEnabled(appContext) || AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)) {
			overlay.hidePanel();
			return super.performClick();
		}
		// Returned without calling super.performClick, so no click listener runs.
		return true;
	}
}
