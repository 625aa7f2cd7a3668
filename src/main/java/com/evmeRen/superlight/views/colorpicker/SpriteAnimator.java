/*
 * Animates and draws one bitmap sprite through three phases. In the grow phase the scale eases
 * from 0 to maxScale, after an optional delay. In the move phase the sprite is translated by its
 * velocity. In the shrink phase, entered through startShrink, the scale eases back down until the
 * sprite is finished. Rotating sprites skip growing and start moving at full scale, drawn rotated
 * by an angle taken from their velocity. Each draw advances the current phase by the time since
 * the previous draw and then rewrites bounds, which contains and isOutOfBounds read, so both
 * reflect the last drawn frame.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public final class SpriteAnimator
{
	private static final int STATE_GROW = 1;
	private static final int STATE_MOVE = 2;
	private static final int STATE_SHRINK = 3;

	private static final float GROW_DURATION_MS = 2000.0f;
	private static final float SHRINK_DURATION_MS = 600.0f;

	private final Bitmap bitmap;
	private final float maxScale;
	private final RectF bounds;
	private final PointF position;
	private final PointF velocity;
	private final boolean rotating;
	private final float halfWidth;
	private final float halfHeight;
	private final Rect srcRect;

	private float scale;
	private float angle;
	private float shrinkStartScale;
	private int state;
	private long growDelay;
	private long phaseElapsed;
	private long lastFrameTime;
	private boolean paused;
	private boolean finished;
	private boolean wasOnscreen;

	public SpriteAnimator(Bitmap origBitmap, float maxScale, boolean rotating)
	{
		bitmap = origBitmap;
		this.maxScale = maxScale;
		this.rotating = rotating;
		state = rotating ? STATE_MOVE : STATE_GROW;
		if (state == STATE_MOVE)
		{
			scale = maxScale;
		}
		position = new PointF();
		velocity = new PointF();
		bounds = new RectF();
		halfWidth = origBitmap.getWidth() / 2.0f;
		halfHeight = origBitmap.getHeight() / 2.0f;
		srcRect = new Rect(0, 0, origBitmap.getWidth(), origBitmap.getHeight());
	}

	// Maps 0..1 to 0..1, overshooting past 1 before settling
	private static float easeOut(float time)
	{
		time -= 1.0f;
		// With t = time - 1, an input of 0 gives 0, 1 gives 1, and 0.5 gives 0.25 * 0.5 + 1 =
		// 1.125.
		return time * time * (time * 3.0f + 2.0f) + 1.0f;
	}

	public final void setGrowDelay(long growDelay)
	{
		this.growDelay = growDelay;
	}

	public final void draw(Canvas canvas, long currentFrameTime, Paint paint)
	{
		if (!paused)
		{
			// Zero means there is no previous frame. The first draw after construction, resume,
			// the end of growth or startShrink therefore sees a zero difference and advances
			// nothing.
			if (lastFrameTime == 0)
			{
				lastFrameTime = currentFrameTime;
			}
			long frameTimeDiff = currentFrameTime - lastFrameTime;
			lastFrameTime = currentFrameTime;
			if (frameTimeDiff > 0)
			{
				switch (state)
				{
					case STATE_GROW:
						phaseElapsed += frameTimeDiff;
						// A positive growDelay delays growth: scale stays 0 until the delay runs
						// out, and any time past the delay is dropped.
						if (growDelay > 0)
						{
							if (phaseElapsed >= growDelay)
							{
								growDelay = 0;
								phaseElapsed = 0;
							}
						}
						else
						{
							if (phaseElapsed > 0)
							{
								// Example: 500 ms elapsed gives a factor of 0.25 and a scale of
								// about 0.86 * maxScale.
								float factor = phaseElapsed / GROW_DURATION_MS;
								if (factor < 1.0f)
									scale = maxScale * easeOut(factor);
								else
								{
									scale = maxScale;
									state = STATE_MOVE;
									// Resetting the frame clock stops the first move frame from
									// jumping by the time spent growing.
									lastFrameTime = 0;
									phaseElapsed = 0;
								}
							}
						}
						break;
					case STATE_MOVE:
						// Velocity is in units per second, while frame times are handled as
						// milliseconds.
						float deltaTimeSec = frameTimeDiff / 1000.0f;
						position.x += velocity.x * deltaTimeSec;
						position.y += velocity.y * deltaTimeSec;
						break;
					case STATE_SHRINK:
						phaseElapsed += frameTimeDiff;
						if (phaseElapsed > 0)
						{
							if (!finished)
							{
								// The eased curve is run backwards from shrinkStartScale. At
								// factor 1 the last scale stays in place and finished is set,
								// which makes isOutOfBounds report true.
								float factor = phaseElapsed / SHRINK_DURATION_MS;
								if (factor < 1.0f)
									scale = shrinkStartScale * easeOut(1.0f - factor);
								else
									finished = true;
							}
						}
						break;
				}
			}
		}

		float scaledWidth = bitmap.getWidth() * scale;
		float scaledHeight = bitmap.getHeight() * scale;
		bounds.left = position.x - scaledWidth / 2.0f;
		bounds.top = position.y - scaledHeight / 2.0f;
		bounds.right = bounds.left + scaledWidth;
		bounds.bottom = bounds.top + scaledHeight;
		if (rotating)
		{
			canvas.save();
			canvas.rotate(angle, position.x, position.y);
		}
		// Only an exact scale of 1 draws unscaled at the paint's current alpha. Otherwise the
		// bitmap is stretched into bounds with alpha 127 + 128 * scale, capped at 255, so scale
		// 0.5 gives 191.
		if (scale == 1)
		{
			canvas.drawBitmap(bitmap, position.x - halfWidth, position.y - halfHeight, paint);
		}
		else
		{
			int alpha = (int) (128.0f * scale) + 127;
			paint.setAlpha(alpha > 255 ? 255 : alpha);
			canvas.drawBitmap(bitmap, srcRect, bounds, paint);
			// The paint is shared with the caller, so its alpha is put back to opaque.
			paint.setAlpha(255);
		}
		if (rotating)
		{
			canvas.restore();
		}
	}

	public final boolean isActive()
	{
		switch (state)
		{
			case STATE_GROW:
			case STATE_SHRINK:
				return true;
			default:
				return false;
		}
	}

	public final boolean contains(float x, float y)
	{
		// A zero width, as before growth begins, never counts as a hit.
		return bounds.width() != 0 && (x >= bounds.left && x <= bounds.right) && (y >= bounds.top && y <= bounds.bottom);
	}

	// Reports leaving the area only once the sprite has been inside it at least once
	public final boolean isOutOfBounds(int areaWidth, int areaHeight)
	{
		if (finished)
			return true;
		float offset;
		if (rotating)
			offset = halfWidth > halfHeight ? halfWidth : halfHeight;
		else
			offset = 0.0f;
		boolean outOfBounds = bounds.left - offset >= areaWidth || bounds.right + offset <= 0.0f ||
				bounds.top - offset >= areaHeight || bounds.bottom + offset <= 0.0f;
		if (!outOfBounds)
			wasOnscreen = true;
		return outOfBounds && wasOnscreen;
	}

	public final void resume()
	{
		paused = false;
		lastFrameTime = 0;
	}

	public final void setPosition(float x, float y)
	{
		position.x = x;
		position.y = y;
	}

	public final void pause()
	{
		paused = true;
	}

	public final void setVelocity(float x, float y)
	{
		velocity.x = x;
		velocity.y = y;
		if (rotating)
			angle = (float) Math.toDegrees(Math.atan2(-x, y));
	}

	public final boolean isRotating()
	{
		return rotating;
	}

	public final void startShrink()
	{
		state = STATE_SHRINK;
		lastFrameTime = 0;
		phaseElapsed = 0;
		// Shrinking starts from whatever scale the sprite has now, even partway through growth.
		shrinkStartScale = scale;
	}
}
