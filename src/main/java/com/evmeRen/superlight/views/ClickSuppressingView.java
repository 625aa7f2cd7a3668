/*
 * A plain view whose performClick reports every click as handled.
 */
package com.evmeRen.superlight.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

final class ClickSuppressingView extends View {
	final BaseOverlayView settings;

	ClickSuppressingView(final BaseOverlayView settings, final Context context) {
		super(context);
		this.settings = settings;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean performClick() {
		return true;
	}
}
