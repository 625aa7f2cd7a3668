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
        // The container is read when the task runs, not when it was created.
        LightSources.access$100(sources, sources.getContainer(), position);
    }
}
