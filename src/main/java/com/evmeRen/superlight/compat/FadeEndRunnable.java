package com.evmeRen.superlight.compat;

/**
 * For a fade-in or fade-out with callback, that runnable passed is
 * called back when the animation completes.
 */
final class FadeEndRunnable implements Runnable {
    /**
     * Used to obtain the callback.
     */
    final FadeEndListener listener;

    /**
     * Creates a runnable that will execute when the listener it belongs to
     * completes.
     *
     * @param listener Used to obtain fade-end callback.
     */
    FadeEndRunnable(FadeEndListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // callBack is final, so this matches the check made before posting.
        if (listener.task.callBack != null) {
            listener.task.callBack.run();
        }
    }
}
