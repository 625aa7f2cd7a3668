/*
 * Text view that turns its own clicks into clicks on its settings item's control view and holds
 * the item only weakly. Before forwarding, it asks a SettingsView grandparent to reset its measure
 * passes. It returns false in every case.
 */
package com.evmeRen.misc.settings;

import android.content.Context;
import android.view.ViewParent;
import android.widget.TextView;

import java.lang.ref.WeakReference;

final class ForwardingTextView extends TextView {
	private WeakReference ownerRef;

	public ForwardingTextView(Context context, SettingsItem item) {
		super(context);
		ownerRef = new WeakReference(item);
	}

	@Override
	public final boolean performClick() {
		SettingsItem item = (SettingsItem) ownerRef.get();

		if (item != null && item.view != null) {
			ViewParent parent = getParent();

			if (parent != null && parent.getParent() != null && parent.getParent() instanceof SettingsView) {
					((SettingsView) parent.getParent()).resetMeasurePasses();
			}
			
			item.view.performClick();
		}

		return false;
	}
}
