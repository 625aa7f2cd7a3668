package com.evmeRen.superlight.live;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/** Draws the live wallpaper. */
@SuppressWarnings("synthetic-access")
final class LiveEngine extends WallpaperService.Engine {
	final LiveService service;

	/**
	 * Creates a new engine.
	 *
	 * @param ownerService The owning wallpaper service
	 * @param liveModel The model to draw
	 */
	public LiveEngine(final LiveService ownerService,
			final LiveModel liveModel) {
		// Engine is an inner class of WallpaperService, so it must be bound to its owning service
		// instance.
		ownerService.super();
		this.service = ownerService;
		this.model = liveModel;
	}

	/** The handler used for drawing. */
	private final Handler handler = new Handler();

	private final Runnable drawTask = new DrawTask(this);

	private LiveModel model;

	void draw() {
		boolean keepDrawing = false;

		Canvas canvas = null;
		SurfaceHolder holder = this.getSurfaceHolder();
		try {
			canvas = holder.lockCanvas();
			// lockCanvas returns null when no surface is available. Nothing is drawn then, and
			// keepDrawing stays false, so the frame loop stops.
			if (canvas != null) {
				keepDrawing = model.draw(canvas);
			}
		} finally {
			if (canvas != null) {
				try {
					// A failed post is ignored so drawPending is still reset and scheduling goes
					// on.
					holder.unlockCanvasAndPost(canvas);
				} catch (final Exception e) {
					// Ignored
				}
			}
		}
		// Avoid creating multiple draws
		this.drawPending = false;

		// Only ever have one draw pending
		this.handler.removeCallbacks(this.drawTask);
		// If visible, start timer for next frame
		if (this.visible && keepDrawing) {
			// Example: with objects, 1000 / 50 = 20 ms per frame; without them, 1000 / 25 = 40 ms.
			final int fps = model.hasActiveObjects() ? 50 : 25;
			this.handler.postDelayed(this.drawTask, 1000 / fps);
		}
	}

	private boolean drawPending;

	/** Requests a draw operation. */
	public final void requestDraw() {
		// Requests made before the pending draw runs are merged into it. The 1 ms delay runs the
		// draw on the handler's thread soon after.
		if (!this.drawPending) {
			this.drawPending = true;
			this.handler.removeCallbacks(this.drawTask);
			this.handler.postDelayed(this.drawTask, 1);
		}
	}

	/**
	 * Creates the wallpaper engine.
	 *
	 * @param holder The current surface holder
	 */
	@Override
    public final void onCreate(final SurfaceHolder holder) {
		super.onCreate(holder);
		holder.setFormat(PixelFormat.RGBA_8888);

		// The engine registers itself so the model's requestRedraw reaches it.
		this.model.addEngine(this);
		this.setTouchEventsEnabled(true);
	}

	/**
	 * Destroys the wallpaper engine.
	 */
	@Override
    public final void onDestroy() {
		// Stop all drawing
		this.handler.removeCallbacks(this.drawTask);
		// Unregister from the model
		this.model.removeEngine(this);
		// Cleared after unregistering; onTouchEvent checks for null, so late touches are ignored.
		this.model = null;
		super.onDestroy();
	}

	@Override
	public final void onOffsetsChanged(final float xOffset, final float yOffset,
			final float xStep, final float yStep,
			final int offX, final int offY) {
		draw();
	}

	@Override
	public final void onSurfaceChanged(final SurfaceHolder holder,
			final int format, final int width, final int height) {
		super.onSurfaceChanged(holder, format, width, height);

		draw();
	}


	@Override
	public final void onSurfaceDestroyed(final SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);

		// Stops the frame loop, because draw only reschedules while visible.
		this.visible = false;
		this.handler.removeCallbacks(this.drawTask);
	}

	@Override
	public final void onTouchEvent(final MotionEvent e) {
		super.onTouchEvent(e);
		if (this.model != null) {
			this.model.dispatchTouch(e);
		}
	}

	private boolean visible;

	@Override
	public final void onVisibilityChanged(final boolean nowVisible) {
		this.visible = nowVisible;
		if (nowVisible) {
			// The model is started before the first draw, so that frame shows the running state.
			this.model.start();
			draw();
		} else {
			// While hidden, the color is advanced once and drawn if change is on and there are at
			// least 2 colors. The engine then reappears with the next color.
			if (this.model.isChangeColors() && (this.model.colorCount() > 1)) {
				this.model.shiftColor(true, false);
				draw();
			}
			// Cancels the frame that draw may have just scheduled.
			this.handler.removeCallbacks(this.drawTask);
			this.model.stop();
		}
	}
}
