/*
 * Posted to the engine's handler so each frame runs LiveEngine.draw.
 */
package com.evmeRen.superlight.live;

final class DrawTask implements Runnable {
	final LiveEngine engine;

	DrawTask(final LiveEngine eng) {
		this.engine = eng;
	}

	@Override
    public final void run() {
		this.engine.draw();
	}
}
