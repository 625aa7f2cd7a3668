/*
 * Makes the host layout's menu button, when one exists, an accessibility child of the host's node.
 */
package com.evmeRen.superlight.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

@SuppressLint("NewApi")
public class ChildAccessibilityDelegate extends View.AccessibilityDelegate {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        View menuButton = ((OverlayHostLayout) host).getMenuButton();

        if (menuButton != null) {
            info.addChild(menuButton);
            // The button is marked not important only around the super call and then reset to
            // auto, so the default node building skips it.
            menuButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        super.onInitializeAccessibilityNodeInfo(host, info);

        if (menuButton != null) {
            menuButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }
}
