package com.evmeRen.light;

/**
 * controller may be null. cameraBusy is true when this or an earlier probe hit a busy camera.
 */
public final class ProbeResult {
    public final FlashController controller;
    public final boolean cameraBusy;

    public ProbeResult(
            FlashController controller,
            boolean cameraBusy) {
        this.controller = controller;
        this.cameraBusy = cameraBusy;
    }
}
