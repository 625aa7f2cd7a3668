package com.evmeRen.superlight.live;

import android.content.Context;
import android.view.View;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.views.colorpicker.ParticleView;

import java.lang.ref.WeakReference;

/** The object layer of the live wallpaper. */
public final class LiveLayer extends ParticleView {
	/**
	 * Creates a new layer.
	 *
	 * @param context The current context
	 * @param dh The drawable helper
	 * @param render Passed on to the particle view
	 * @param prev Whether the layer belongs to the wallpaper service's model
	 * @param model The live wallpaper model
	 */
	public LiveLayer(final Context context, final DrawableHelper dh,
			final boolean render, final boolean prev,
			final LiveModel model) {
		super(context, dh, render);
		// preview is true for the service's model, which draws onto wallpaper surfaces instead of
		// a view hierarchy.
		this.preview = prev;
		if (prev) {
			// Kept weak so the layer does not keep the model alive; invalidate() then does nothing
			// once the model is gone.
			this.model = new WeakReference<LiveModel>(model);
		} else {
			this.model = null;
		}
	}

	/** The weak reference pointing to the live wallpaper model. */
	private final WeakReference model;

	@Override
	protected final boolean canPostToView() {
		// The service's layer has no window to post on, so its first spawn retries through the
		// handler instead.
		return !this.preview;
	}

	/**
	 * Shows the view.
	 */
	@Override
    public final void fadeIn() {
		if (this.preview) {
			// The service's layer switches state directly, without an animated fade. The guard
			// makes repeated calls do nothing.
			if (!this.isShownFlag()) {
				this.setShown(true);
				onShownChanged(true);
				this.setVisibility(View.VISIBLE);
			}
		} else {
			super.fadeIn();
		}
	}

	/**
	 * Hides the view.
	 */
	@Override
    public final void fadeOut() {
		if (this.preview) {
			if (this.isShownFlag()) {
				this.setShown(false);
				// Hidden before running stops, which mirrors fadeIn's order.
				this.setVisibility(View.INVISIBLE);
				onShownChanged(false);
			}
		} else {
			super.fadeOut();
		}
	}

	/** Redraws through the wallpaper engines when the layer belongs to the service. */
	@Override
	public final void invalidate() {
		// With a model reference, the redraw goes to every engine, because the layer is not
		// attached to a window.
		if (this.model != null) {
			final LiveModel liveModel = (LiveModel) this.model.get();
			if (liveModel != null) {
				liveModel.requestRedraw();
			}
		} else {
			super.invalidate();
		}
	}

	private final boolean preview;
}
