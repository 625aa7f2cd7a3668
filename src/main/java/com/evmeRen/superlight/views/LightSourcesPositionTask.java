package com.evmeRen.superlight.views;

final class LightSourcesPositionTask implements Runnable {

    final LightSources sources;
    final int position;

    LightSourcesPositionTask(final LightSources lightSources, final int position) {
        sources = lightSources;
        this.position = position;
    }



    @Override
    public final void run() {
        // The wide-screen flag is read when the task runs, not when it was created.
        sources.updateHeight(sources.isWideScreen(), position);
    }
}
