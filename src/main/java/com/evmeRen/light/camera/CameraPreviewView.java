/*
 * Hosts a camera preview inside a frame layout and defers the real work until the view is attached
 * to a window. A camera given before attachment is parked in pendingCamera. onAttachedToWindow
 * builds a SurfaceController, which adds its own surface view as a child, and hands the parked
 * camera to it. release tears down the controller and drops both references.
 */
package com.evmeRen.light.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class CameraPreviewView extends FrameLayout {
	private PreviewController controller;
	private Camera pendingCamera;
	private PreviewListener listener;

	public CameraPreviewView(Context context, PreviewListener listener) {
		super(context);

		this.listener = listener;
	}

	public final void release() {
		if (controller != null) {
			controller.release();
			controller = null;
		}
		pendingCamera = null;
		listener = null;
	}

	public final void setSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}

	/**
	 * Before attachment there is no controller, so only the latest camera is kept; an earlier
	 * parked camera is replaced.
	 */
	public final void setCamera(Camera camera) {
		if (controller != null) {
			controller.setCamera(camera);
		} else {
			pendingCamera = camera;
		}
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (controller == null) {
			controller = new SurfaceController(this, listener);
			if (pendingCamera != null) {
				controller.setCamera(pendingCamera);
				pendingCamera = null;
			}
		}
	}
}
