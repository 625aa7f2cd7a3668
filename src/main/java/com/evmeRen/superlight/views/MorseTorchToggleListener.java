/*
 * Never acts on the toggle directly. It wraps the new checked value in a MorseTorchToggleTask and
 * posts it on the owner MorseCode's queue.
 */
package com.evmeRen.superlight.views;

import android.widget.CompoundButton;

final class MorseTorchToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MorseCode owner;

    MorseTorchToggleListener(MorseCode morseCode) {
        owner = morseCode;
    }



    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Posted so the change is handled after this callback returns. Detachment is checked only
        // when the task runs.
        owner.post(new MorseTorchToggleTask(this, isChecked));
    }
}
