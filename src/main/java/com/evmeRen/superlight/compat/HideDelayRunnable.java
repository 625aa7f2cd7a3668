package com.evmeRen.superlight.compat;

/**
 * Schedules the primary text to be hidden.
 */
final class HideDelayRunnable implements Runnable {
    /**
     * The parent that holds the text view.
     */
    final MessageBar messageBar;

    /**
     * Creates a runnable that schedules hiding of the primary text.
     *
     * @param messageBar The controlling view.
     */
    HideDelayRunnable(MessageBar messageBar) {
        this.messageBar = messageBar;
    }

    @Override
    public final void run() {
        // This runs when the fade-in ends, so the 2 s hide timer counts from when the message is
        // fully shown.
        messageBar.scheduleHide();
    }
}
