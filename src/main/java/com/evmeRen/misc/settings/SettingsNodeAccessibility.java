/*
 * Accessibility delegate that makes a settings row report itself as its control. When the host's
 * tag is a SettingsItem with a view, the node copies that view's class name, its checkable and
 * checked state, and its enabled flag.
 */
package com.evmeRen.misc.settings;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

@SuppressLint("NewApi")
public class SettingsNodeAccessibility extends View.AccessibilityDelegate {

	@Override
	public void onInitializeAccessibilityNodeInfo(View host,
			AccessibilityNodeInfo info) {
		Object data = host.getTag();

		// A host without a SettingsItem tag returns before super runs, so info stays unfilled.
		if (data == null || (data instanceof SettingsItem == false))
			return;

		super.onInitializeAccessibilityNodeInfo(host, info);
		SettingsItem item = (SettingsItem) data;
		View view = item.view;

		if (view != null) {
			AccessibilityNodeInfo nodeInfo = AccessibilityNodeInfo
					.obtain(view);
			view.onInitializeAccessibilityNodeInfo(nodeInfo);
			info.setClassName(nodeInfo.getClassName());
			info.setCheckable(nodeInfo.isCheckable());
			info.setChecked(nodeInfo.isChecked());
			info.setEnabled(view.isEnabled());
			nodeInfo.recycle();
		}
	}
}
