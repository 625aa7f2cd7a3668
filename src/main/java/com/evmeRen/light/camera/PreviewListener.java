/*
 * Callback pair fired when the preview surface becomes usable and when it goes away.
 */
package com.evmeRen.light.camera;

public interface PreviewListener {
	public abstract void onResumed();

	public abstract void onPaused();
}
