package com.evmeRen.superlight.views;

import android.widget.CompoundButton;

final class MorseCheckListener implements CompoundButton.OnCheckedChangeListener {
    final MorseCode owner;

    MorseCheckListener(MorseCode morseCode) {
        owner = morseCode;
    }



    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Posted so the change is handled after this callback returns. Detachment is checked only
        // when the task runs.
        owner.post(new MorseCheckTask(this, isChecked));
    }
}
