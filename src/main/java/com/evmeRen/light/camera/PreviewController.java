/*
 * Decides when a camera preview may run and keeps the camera bound to the surface only while a
 * camera is set and the surface is live. startPreview binds only when resumed, a camera is present
 * and no preview is running. stopPreview unbinds only while previewing, so repeated calls do
 * nothing. Subclasses supply updatePreview and drive resume and pause from surface callbacks.
 */
package com.evmeRen.light.camera;

import android.content.Context;
import android.hardware.Camera;

abstract class PreviewController {
	private Camera camera;
	private PreviewListener listener;
	private boolean previewing;
	private boolean resumed;
	protected CameraPreviewView view;
	
	public PreviewController(CameraPreviewView view, PreviewListener listener) {
		this.view = view;
		this.listener = listener;
	}
	
	private void startPreview() {
		if (resumed && camera != null && !previewing) {
			updatePreview(camera, false);
			previewing = true;
		}
	}
	
	private void stopPreview() {
		if (camera != null && previewing) {
			updatePreview(camera, true);
			previewing = false;
		}
	}
	
	public void release() {
		stopPreview();
		camera = null;
		view = null;
		listener = null;
	}
	
	public final void setCamera(Camera camera) {
		// The old camera is unbound before the swap, so it never stays attached; passing null just
		// stops the preview.
		stopPreview();
		this.camera = camera;
		startPreview();
	}
	
	protected abstract void updatePreview(Camera camera, boolean detach);
	
	protected final void resume() {
		resumed = true;
		startPreview();
		if (listener != null)
			listener.onResumed();
	}
	
	protected final void onSurfaceChanged() {
		if (listener != null) {
		}
	}
	
	protected final void pause() {
		// The destroyed surface is detached, so resume attaches the camera to the new one.
		stopPreview();
		resumed = false;
		if (listener != null)
			listener.onPaused();
	}
	
	protected final Context getContext() {
		return view.getContext();
	}
}
