/*
 * Backs the preview with a SurfaceView that fills the host view and is added to it on
 * construction. Surface-holder callbacks are not handled inline; each posts a small task to the
 * host view's queue, so resume, pause and size handling run later on the UI thread. updatePreview
 * binds the camera's preview display to this surface or unbinds it.
 */
package com.evmeRen.light.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

final class SurfaceController extends PreviewController implements
		SurfaceHolder.Callback {
	private SurfaceView surfaceView;

	public SurfaceController(CameraPreviewView view, PreviewListener listener) {
		super(view, listener);
		surfaceView = new SurfaceView(getContext());
		surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The push-buffers type is needed for camera preview surfaces on older platforms; later
		// platforms ignore it.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setSizeFromLayout();
		surfaceHolder.addCallback(this);
		view.addView(surfaceView);
	}

	@Override
	public final void release() {
		// Removing the callback first stops new tasks from being posted, but tasks already queued
		// can still run.
		surfaceView.getHolder().removeCallback(this);
		try {
			view.removeView(surfaceView);
		} catch (Exception e) {
		}
		surfaceView = null;
		super.release();
	}

	@Override
	protected final void updatePreview(Camera camera, boolean detach) {
		// Exceptions from setPreviewDisplay are swallowed, so attaching or detaching never throws.
		try {
			camera.setPreviewDisplay(detach ? null : surfaceView.getHolder());
		} catch (Exception e) {
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		view.post(new SurfaceSizeTask(this, width, height));
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		view.post(new SurfaceCreatedTask(this));
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		view.post(new SurfaceDestroyedTask(this));
	}
}
