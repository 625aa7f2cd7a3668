package com.evmeRen.light;

/**
 * controller may be null. fromCache is true when probing was skipped or hit a busy camera.
 */
public final class ProbeResult {
    public final FlashController controller;
    public final boolean fromCache;

    public ProbeResult(
            FlashController controller,
            boolean fromCache) {
        this.controller = controller;
        this.fromCache = fromCache;
    }
}
