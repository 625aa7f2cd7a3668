/*
 * On each click, opens a fixed privacy-policy web address through AndroidUtils.viewUrl, using the
 * settings view's context.
 */
package com.evmeRen.superlight.views;

import android.view.View;

import com.evmeRen.helper.AndroidUtils;

final class PrivacyPolicyClickListener implements View.OnClickListener {
	final BaseOverlayView settings;

	PrivacyPolicyClickListener(final BaseOverlayView settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View view) {
		AndroidUtils.viewUrl(settings.getContext(), "http://vendor.example/privacypolicy.html");
	}
}
