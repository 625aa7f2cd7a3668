package com.evmeRen.superlight.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.evmeRen.helper.DrawableHelper;

import java.util.ArrayList;

/**
 * The Class RippleView animates the chain of glow effects,
 * fading new colors in and old ones out.
 */
public final class RippleView extends View {
	
	/** The lifetime of a ripple in milliseconds. */
	private static long lifetimeMs = 1200;
	
	/** The fade in duration in milliseconds. */
	private static long fadeInMs = 600;
	
	/** The effects. */
	private final ArrayList effects = new ArrayList(3);
	
	/** Whether drawGlow draws the four-stop gradient. */
	private boolean useGradient;
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected final void onDraw(Canvas canvas)  {
		super.onDraw(canvas);
		
		// drawEffects returns true while any effect is still fading or its glow is incomplete.
		// Invalidating then requests the next frame, so the animation keeps running until
		// everything settles.
		if (drawEffects(canvas)) {
			invalidate();
		}
	}
	
	/**
	 * Returns the current effect at the end of the chain.
	 *
	 * @return the latest effect or null if empty
	 */
	public final GlowRenderer getLatest() {
		// The last element is the newest effect, which is the color currently shown. An empty
		// chain returns null.
		return effects.size() > 0 ? (GlowRenderer)effects.get(effects.size() - 1) : null;
	}
	
	/**
	 * Instantiates a new ripple view.
	 *
	 * @param context the context
	 */
	public RippleView(Context context) {
		super(context);
	}
	
	/**
	 * Adds a new effect.
	 *
	 * @param effect the effect
	 * @param animated if true fade the new effect in and the previous ones out, otherwise replace the chain
	 */
	public final void addEffect(GlowRenderer effect, boolean animated) {
		if (animated) {
			final long now = System.currentTimeMillis();
			
			// Every existing effect starts fading out from now. Effects that are already fading
			// keep their start time, so their fade is not restarted.
			for (GlowRenderer glow: (ArrayList<GlowRenderer>)effects) {				
				if (!glow.fadingOut) {
					glow.fadingOut = true;
					glow.fadeStart = now;
				}
			}
			
			effect.fadeStart = now;
			effects.add(effect);
		} else {
			// Without animation the whole chain is replaced by this single effect, with no fade in
			// or out.
			effect.buildNow = true;
			effects.clear();
			effects.add(effect);
		}
		
		invalidate();
	}
	
	/**
	 * Adds a new effect with the last color.
	 *
	 * @param deco the decorations
	 * @param flatten the flatten
	 * @param drawableHelper the drawable helper
	 */
	public final void addNewEffect(boolean deco, boolean flatten, DrawableHelper drawableHelper) {
		GlowRenderer prev;
		final int size = effects.size();
		
		// With an empty chain there is no color to copy, so the call does nothing.
		if (size == 0) {
			return;
		}
		
		prev = (GlowRenderer)effects.get(size - 1);
		
		addEffect(new GlowRenderer(prev.color, deco, flatten, drawableHelper), true);
	}
	
	/**
	 * Draw the effect chain for the given canvas.
	 *
	 * @param canvas the canvas
	 * @return true, if another frame has to be drawn
	 */
	public final boolean drawEffects(Canvas canvas) {
		GlowRenderer glow;
		boolean invalidated = false;
		final long now = System.currentTimeMillis();
		
		for (int i = 0, size = effects.size(); i < size; i++) {
			glow = (GlowRenderer)effects.get(i);			
			
			// fade out a replaced color effect
			if (glow.fadingOut) {
				// don't draw effects that have been faded out
				if (glow.fadeStart <= 0 || glow.alpha <= 0) {
					// Removing shifts later effects left, so size and i are decremented to visit
					// the same index again.
					effects.remove(i);
					size--;
					i--;
					continue;
				}
				
				final long animT = now - glow.fadeStart;
				if (animT >= lifetimeMs) {
					// A fadeStart of 0 marks the fade as finished. On the next frame the check
					// above removes the effect.
					glow.fadeStart = 0;
				} else {
					// Alpha falls linearly from the effect's alpha to 0 over lifetimeMs. For
					// example, 300 ms into 1200 ms with alpha 255 draws at 191.
					glow.drawGlow(canvas, (int)((1f - (float)animT / lifetimeMs) * glow.alpha), canvas.getWidth(), canvas.getHeight(), useGradient);
					invalidated = true;
				}
			// fade in the new color effect
			} else if (glow.fadeStart > 0) {
				final long animT = now - glow.fadeStart;
				if (animT >= fadeInMs) {
					glow.alpha = 255;
				} else {
					// The fade-in is linear. For example, 150 ms into a 600 ms fade gives alpha
					// 63.
					glow.alpha = (int)((float)animT / fadeInMs * 255f);
					invalidated = true;
				}
				
				// restart the timer while the glow is not completely drawn
				if (glow.drawGlow(canvas, glow.alpha, canvas.getWidth(), canvas.getHeight(), useGradient)) {
					if (animT >= fadeInMs) {
						glow.fadeStart = 0;
					}
				} else {
					// Resetting fadeStart makes the next frame compute alpha from about 0 again,
					// so the fade-in only completes once a full glow has been drawn.
					glow.fadeStart = System.currentTimeMillis();
					invalidated = true;
				}
			} else if (!glow.drawGlow(canvas, 255, canvas.getWidth(), canvas.getHeight(), useGradient)) {
				invalidated = true;
			}
		}
		
		return invalidated;
	}
}
