package com.evmeRen.superlight.brightness;

/**
 * Counts the given PackageMonitor as attached.
 */
final class SuspendCountTask implements Runnable {
    /**
     * The attached PackageMonitor.
     */
    final PackageMonitor monitor;

    /**
     * Creates a task that will count the given monitor as attached.
     *
     * @param monitor Monitors packages for broadcast events.
     */
    SuspendCountTask(PackageMonitor monitor) {
      this.monitor = monitor;
    }

    @Override
    public final void run() {
        // This runs later from the UI queue, so the increment happens after setListener has
        // returned. A monitor already reset (no receiver) is not counted.
        if (monitor.receiver != null) {
            monitor.counted = true;
            PackageMonitor.suspendCount++;
        }
    }
}
