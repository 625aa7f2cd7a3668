package com.evmeRen.superlight.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.superlight.misc.DensityFactory;
import com.evmeRen.superlight.views.colorpicker.ColorController;
import com.evmeRen.superlight.views.colorpicker.ParticleView;

import java.util.ArrayList;

/** Manages colors and interaction. */
@SuppressWarnings("synthetic-access")
public final class LiveModel extends ColorController {
	/**
	 * Creates a new model.
	 *
	 * @param context The current context
	 */
	public LiveModel(final Context context) {
		super(context, DensityFactory.createForDisplay(context),
				"live_db", PrefsHelper.getNamedPreferences(context, "live"));
	}

	@Override
	protected final ParticleView createObjectView(final Context context,
			final DrawableHelper dh, final boolean supportsHW,
			final boolean clip) {
		return new LiveLayer(context, dh, supportsHW && clip, this.preview,
				this);
	}

	@Override
	protected final void onColorChanged(final int color) {
		// Each hook below does nothing when the service is not running.
		if (!this.preview && (LiveService.model != null)) {
			LiveService.model.addColorWithoutSave(color);
		}
	}

	@Override
	protected final void onColorRemoved(final Integer color) {
		if (!this.preview && (LiveService.model != null)) {
			LiveService.model.removeColorWithoutSave(color);
		}
	}

	@Override
	protected final void onObjectsChanged(final boolean objects) {
		if (!this.preview && (LiveService.model != null)) {
			LiveService.model.applyObjects(objects);
		}
	}

	@Override
	protected final void onDecorationsChanged(final boolean decorations) {
		if (!this.preview && (LiveService.model != null)) {
			LiveService.model.applyDecorations(decorations);
		}
	}

	@Override
	protected final void onFlattenChanged(final boolean flatten) {
		if (!this.preview && (LiveService.model != null)) {
			LiveService.model.applyFlatten(flatten);
		}
	}

	@Override
	protected final void onMoodChanged(final boolean mood) {
		if (!this.preview && (LiveService.model != null)) {
			LiveService.model.applyMood(mood);
		}
	}

	// Set for the model owned by the wallpaper service, which has no layout
	private boolean preview;

	/**
	 * Copied from the "interactive" flag at init, then kept in step by setInteractive.
	 */
	private boolean touchEnabled;

	/**
	 * Initializes the model.
	 *
	 * @param context The current context
	 * @param views The main content layout, or null for the wallpaper service
	 */
	@Override
	public final void init(final Context context,
			final RelativeLayout views) {
		// A null layout marks the service's model. Only that model gets an engine list, so
		// addEngine, removeEngine and requestRedraw must only be called on it.
		if (views == null) {
			this.preview = true;
			this.engines = new ArrayList<LiveEngine>();
		}

		// Must be read before super.init, which may already dispatch touches.
		this.touchEnabled = this.isInteractive();
		this.lockSwipe();
		super.init(context, views);
	}

	/**
	 * Needs to be called by all engines when an event is generated.
	 *
	 * @param e The event that was generated
	 */
	public final void dispatchTouch(final MotionEvent e) {
		if (this.touchEnabled) {
			this.onTouch(e, null);
		}
	}

	/** The currently running engines. */
	private ArrayList engines;

	/**
	 * Adds the specified engine to the list.
	 *
	 * @param engine The engine that was started
	 */
	public final void addEngine(final LiveEngine engine) {
		// Duplicates are skipped, so an engine added twice is still drawn once per request.
		if (!this.engines.contains(engine)) {
			this.engines.add(engine);
		}
	}

	/**
	 * Removes the specified engine from the list.
	 *
	 * @param engine The engine that was stopped
	 */
	public final void removeEngine(final LiveEngine engine) {
		this.engines.remove(engine);
	}

	/** Requests a redraw from all running engines. */
	public final void requestRedraw() {
		// Engines coalesce repeated requests into one draw.
		for (Object engine : this.engines) {
			((LiveEngine) engine).requestDraw();
		}
	}

	/** Determines whether the automatic color change is enabled. */
	public final boolean isChangeColors() {
		return this.getPrefs().getBoolean("changeColors", false);
	}

	/** Determines whether interactive mode is enabled. */
	public final boolean isInteractive() {
		return this.getPrefs().getBoolean("interactive", false);
	}

	/**
	 * Enables or disables the automatic color change.
	 *
	 * @param change True to enable, false to disable
	 */
	public final void setChangeColors(final boolean change) {
		final SharedPreferences.Editor e = this.getPrefs().edit();
		e.putBoolean("changeColors", change);
		PrefsHelper.applyEditor(e);
	}

	/**
	 * Enables or disables interactive mode.
	 *
	 * @param interactive True to enable, false to disable
	 */
	public final void setInteractive(final boolean interactive) {
		final SharedPreferences.Editor e = this.getPrefs().edit();
		e.putBoolean("interactive", interactive);
		PrefsHelper.applyEditor(e);

		// The service's model read the flag only at its own init, so its field is set directly.
		// This applies the change without a restart.
		this.touchEnabled = interactive;
		if (!this.preview && (LiveService.model != null)) {
			LiveService.model.touchEnabled = interactive;
		}
	}

}
