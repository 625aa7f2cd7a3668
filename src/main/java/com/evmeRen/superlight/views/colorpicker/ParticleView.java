/*
 * Draws floating particles of two kinds. Orbs are non-rotating sprites from a blurred ring bitmap,
 * and streaks are rotating sprites from a thin gradient stripe that start below the bottom edge.
 * While running, a handler loop on message 1 adds a batch every 4000 ms. Running requires the view
 * to be shown, focused and attached, and the callbacks for each of these call startSpawning or
 * stopSpawning. onDraw draws the sprites, drops the ones out of bounds and keeps redrawing while
 * any remain, and taps shrink a hit orb or add a new one.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Message;
import android.view.View;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.WeakHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ParticleView extends FadeView implements MessageCallback {
    /**
     * Each frame is drawn scaled to 99% about the canvas origin.
     */
    private static final float CANVAS_SCALE = 0.99f;
    private final Paint paint;
    private final Bitmap streakBitmap;
    private final Random random;
    private final DrawableHelper drawableHelper;
    private final int maxOrbs;
    private final Bitmap orbBitmap;
    private boolean attached;
    private boolean anyActive;
    private boolean focused;
    WeakHandler handler;
    /**
     * width and height come from the last canvas drawn. A height of 0 means no frame yet, so
     * startSpawning defers and onMessage skips spawning.
     */
    private int width;
    final ArrayList particles;
    /**
     * running means the view is active, and spawning means the message 1 loop is scheduled.
     */
    boolean running;

    /**
     * streakCount counts rotating sprites (streaks) and orbCount counts the others (orbs).
     * addParticle raises them, and ParticleRemover lowers them later.
     */
    int streakCount = 0;
    int orbCount = 0;
    private int height;
    boolean spawning;

    public ParticleView(Context context, DrawableHelper drawableHelper, boolean shown) {
        super(context, shown);
        this.drawableHelper = drawableHelper;
        this.handler = new WeakHandler(this);
        // The automatic orb cap is 9, or 16 on a tablet. Taps use a separate cap of 22.
        this.maxOrbs = !ScreenMetrics.isTablet() ? 9 : 16;
        this.random = new Random();
        this.particles = new ArrayList();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);

        // With a scale factor of 1 the orb bitmap is 120 px square, with a soft filled circle of
        // radius 45 and a thin ring of radius 40.
        int orbSize = drawableHelper.scalePixels(120);
        this.orbBitmap = Bitmap.createBitmap(orbSize, orbSize, Bitmap.Config.ARGB_8888);
        Canvas oc = new Canvas(this.orbBitmap);
        int radius = (orbSize / 2) - drawableHelper.scalePixels(15);
        int center = orbSize / 2;
        p.setColor(0x0CFFFFFF);
        p.setMaskFilter(new BlurMaskFilter(drawableHelper.scalePixels(5), BlurMaskFilter.Blur.NORMAL));
        oc.drawCircle(center, center, radius, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(drawableHelper.scalePixels(2));
        p.setColor(0x09FFFFFF);
        p.setMaskFilter(null);
        oc.drawCircle(center, center, radius - drawableHelper.scalePixels(5), p);

        this.streakBitmap = Bitmap.createBitmap(drawableHelper.scalePixels(5), drawableHelper.scalePixels(100), Bitmap.Config.ARGB_8888);
        Canvas sc = new Canvas(this.streakBitmap);
        // With null positions the three colors are spread evenly, so the stripe is faintest at
        // both ends and brightest in the middle.
        LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0.0f, sc.getHeight(), new int[]{0x02FFFFFF, 0x1CFFFFFF, 0x02FFFFFF}, null, Shader.TileMode.CLAMP);
        p.setAlpha(255);
        p.setShader(gradient);
        p.setMaskFilter(new BlurMaskFilter(drawableHelper.scalePixels(1), BlurMaskFilter.Blur.NORMAL));
        p.setStyle(Paint.Style.FILL);
        int stripeW = drawableHelper.scalePixels(3);
        // With a scale factor of 1 the stripe is 3 px wide in a 5 px bitmap: lineX is 2 - 1 = 1,
        // so it spans x 1 to 4.
        int lineX = (sc.getWidth() / 2) - (stripeW / 2);
        sc.drawRect(lineX, 0.0f, lineX + stripeW, sc.getHeight(), p);
    }

    private SpriteAnimator createParticle(float scale, float x, float y) {
        SpriteAnimator a = new SpriteAnimator(this.orbBitmap, scale, false);
        a.setPosition(x, y);
        // Each axis gets a random whole velocity from -4 to 4 scaled px, both ends included.
        int vx = this.drawableHelper.scalePixels(4);
        a.setVelocity(randomInRange(-vx, vx), randomInRange(-vx, vx));
        return a;
    }

    private void addParticle(SpriteAnimator a) {
        // The counts rise here, so the caps in onMessage and onTap see the new sprite at once.
        if (a.isRotating()) {
            this.streakCount++;
        } else {
            this.orbCount++;
        }
        this.particles.add(a);
        invalidate();
    }

    private void startSpawning() {
        if (!this.running && isShownFlag() && this.focused && this.attached) {
            this.running = true;
            if (!this.spawning) {
                this.spawning = true;
                // With no frame drawn yet, the loop start is deferred. Otherwise any pending
                // message 1 is removed first, so only one loop runs.
                if (this.height == 0) {
                    if (canPostToView()) {
                        post(new SpawnPostTask(this));
                    } else {
                        this.handler.postDelayed(new SpawnDelayTask(this), 100);
                    }
                } else {
                    this.handler.removeMessages(1);
                    this.handler.sendEmptyMessageDelayed(1, 1);
                }
            }
            this.handler.postDelayed(new ParticleResumer(this), 300);
            invalidate();
        }
    }

    private void stopSpawning() {
        if (this.running) {
            this.running = false;
            if (this.spawning) {
                this.spawning = false;
                this.handler.removeMessages(1);
            }
            Iterator it = this.particles.iterator();
            while (it.hasNext()) {
                ((SpriteAnimator) it.next()).pause();
            }
        }
    }

    public final int randomInRange(int min, int max) {
        // Both ends are included when min <= max, so randomInRange(60, 100) gives one of 41
        // values.
        return this.random.nextInt(Math.abs(max - min) + 1) + min;
    }

    public final void onTap(float x, float y) {
        if (this.running) {
            // The first non-rotating sprite from the end of the list that contains the point
            // starts shrinking and ends the tap, and streaks never react.
            for (int i = this.particles.size() - 1; i >= 0; i--) {
                SpriteAnimator a = (SpriteAnimator) this.particles.get(i);
                if (!a.isRotating() && a.contains(x, y)) {
                    a.startShrink();
                    return;
                }
            }
            // Only when no orb was hit and fewer than 22 exist does a new orb, scaled 0.60 to
            // 1.00, appear at the tap point.
            if (this.orbCount < 22) {
                addParticle(createParticle(randomInRange(60, 100) / 100.0f, x, y));
            }
        }
    }

    // Periodically spawns rising streaks and floating orbs.
    @Override
    public final void onMessage(Message msg, int state) {
        switch (msg.what) {
            case 1:
                int w = this.width;
                int h = this.height;
                if (h != 0) {
                    // The streakCount < 35 check is made once per batch, so a batch of up to 8 can
                    // lift the count to 42.
                    int streaks = randomInRange(0, 8);
                    if (streaks > 0 && this.streakCount < 35) {
                        for (int i = 0; i < streaks; i++) {
                            float scale = randomInRange(5, 100) / 100.0f;
                            SpriteAnimator a = new SpriteAnimator(this.streakBitmap, scale, true);
                            int centerX = w / 2;
                            int xRange = this.drawableHelper.scalePixels(40);
                            // Streaks start within 40 scaled px of the center and 100 scaled px
                            // below the bottom edge, and they rise at 2 to 40 scaled px.
                            float startX = randomInRange(centerX - xRange, centerX + xRange);
                            a.setPosition(startX, this.drawableHelper.scalePixels(100) + h);
                            int vxMin = this.drawableHelper.scalePixels(-5);
                            int vxMax = this.drawableHelper.scalePixels(5);
                            // Horizontal speed follows the start position linearly. With a scale
                            // factor of 1, center 200 and range 40, startX 220 gives (220 - 160) /
                            // 80 * 10 - 5 = 2.5, and the two ends give -5 and 5.
                            a.setVelocity((startX - (centerX - xRange)) / (xRange * 2) * (vxMax - vxMin) + vxMin, -((float) randomInRange(this.drawableHelper.scalePixels(2), this.drawableHelper.scalePixels(40))));
                            addParticle(a);
                        }
                    }
                    // With no orbs left, a burst of 4 to 7 orbs is added with grow delays up to 5000
                    // ms. Otherwise 0 to 2 are added with grow delays up to 200 ms.
                    boolean initialBurst = this.orbCount == 0;
                    int orbs = initialBurst ? randomInRange(4, 7) : randomInRange(0, 2);
                    // The maxOrbs check is also made once per batch, so the count can end above
                    // the cap.
                    if (orbs > 0 && this.orbCount < this.maxOrbs) {
                        // The margin keeps whole orbs inside the view. With a scale factor of 1 it
                        // is 60 + 10 = 70, so on a width of 400 the x position runs from 70 to
                        // 330.
                        int margin = (this.orbBitmap.getWidth() / 2) + this.drawableHelper.scalePixels(10);
                        int xRange = w - (margin * 2);
                        int yRange = h - (margin * 2);
                        for (int i = 0; i < orbs; i++) {
                            SpriteAnimator a = createParticle(randomInRange(10, 100) / 100.0f, randomInRange(0, xRange) + margin, randomInRange(0, yRange) + margin);
                            a.setGrowDelay(randomInRange(0, initialBurst ? 5000 : 200));
                            addParticle(a);
                        }
                    }
                }
                // The loop reschedules itself even before the first frame, and it ends only when
                // message 1 is removed.
                this.handler.sendEmptyMessageDelayed(1, 4000);
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onShownChanged(boolean shown) {
        if (shown) {
            startSpawning();
        } else {
            stopSpawning();
        }
    }

    public final boolean drawParticles(Canvas canvas) {
        boolean keepRunning = false;
        this.width = canvas.getWidth();
        this.height = canvas.getHeight();
        this.anyActive = false;

        if (getVisibility() == View.VISIBLE) {
            int count = this.particles.size();
            if (count > 0) {
                long t = System.currentTimeMillis();
                canvas.save();
                canvas.scale(CANVAS_SCALE, CANVAS_SCALE);
                // Walking backwards lets a sprite be removed by index inside the same loop without
                // skipping any.
                for (int i = count - 1; i >= 0; i--) {
                    SpriteAnimator a = (SpriteAnimator) this.particles.get(i);
                    a.draw(canvas, t, this.paint);
                    // hasActiveParticles reports whether any sprite was active during the last frame.
                    if (!this.anyActive && a.isActive()) {
                        this.anyActive = true;
                    }
                    if (a.isOutOfBounds(canvas.getWidth(), canvas.getHeight())) {
                        this.particles.remove(i);
                        count--;
                        // The counts drop in a posted ParticleRemover, so during this frame they
                        // still include the removed sprites.
                        this.handler.post(new ParticleRemover(this, a));
                    }
                }
                canvas.restore();
                // True only while sprites remain and the view runs, which keeps onDraw
                // invalidating each frame.
                keepRunning = count > 0 && this.running;
            }
        }

        return keepRunning;
    }

    public final void setFocused(boolean focused) {
        if (focused) {
            this.focused = true;
            startSpawning();
        } else {
            this.focused = false;
            stopSpawning();
        }
    }

    /**
     * A subclass that returns false starts the loop through a 100 ms handler delay instead of a
     * post to the view.
     */
    protected boolean canPostToView() {
        return true;
    }

    public final boolean hasActiveParticles() {
        return this.anyActive;
    }

    /**
     * These are separate from the View attach callbacks, so the owner must call them for spawning
     * to start.
     */
    public final void onAttached() {
        this.attached = true;
        startSpawning();
    }

    public final void onDetached() {
        this.attached = false;
        stopSpawning();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawParticles(canvas)) {
            invalidate();
        }
    }
}
