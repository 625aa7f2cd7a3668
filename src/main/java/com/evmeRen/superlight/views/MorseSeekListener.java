package com.evmeRen.superlight.views;

import android.widget.SeekBar;

/**
 * Reacts only to the start of a drag, not to each progress step, and not to the end of the touch.
 */
final class MorseSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MorseCode owner;

    MorseSeekListener(MorseCode morseCode) {
        owner = morseCode;
    }



    /**
     * Notification that the progress level has changed. Clients can use the fromUser parameter
     * to distinguish user-initiated changes from those that occurred programmatically.
     *
     * @param seekBar  The SeekBar whose progress has changed
     * @param progress The current progress level. This will be in the range 0..max where max
     *                 was set by {@link android.widget.ProgressBar#setMax(int)}. (The default value for max is 100.)
     * @param fromUser True if the progress change was initiated by the user.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }



    /**
     * Notification that the user has started a touch gesture. Clients may want to use this
     * to disable advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Runs once per drag, before any value changes reach the view. Progress set from code
        // never triggers it.
        owner.hideKeyboard(owner.editText);
        owner.uncheckTorchToggle();
    }



    /**
     * Notification that the user has finished a touch gesture. Clients may want to use this
     * to re-enable advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
