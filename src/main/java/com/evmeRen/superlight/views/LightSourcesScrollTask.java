/*
 * Runnable that scrolls the light sources' scroll view to a stored vertical offset, with x held at
 * 0.
 */
package com.evmeRen.superlight.views;

final class LightSourcesScrollTask implements Runnable {
    final LightSources sources;
    final int scrollY;

    LightSourcesScrollTask(LightSources lightSources, int y) {
        sources = lightSources;
        scrollY = y;
    }



    @Override
    public final void run() {
        // A null scroll view leaves nothing to scroll, so the task ends with no effect.
        if (sources.scrollView != null) {
            sources.scrollView.scrollTo(0, scrollY);
        }
    }
}
