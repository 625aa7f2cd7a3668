package com.evmeRen.superlight.views;

import android.widget.CompoundButton;

final class MorseToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MorseCode owner;
    MorseToggleListener(MorseCode morseCode) {
        owner = morseCode;
    }



    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checked state itself is ignored. The keyboard is hidden, and then the torch toggle
        // is unchecked.
        owner.hideKeyboard(owner.editText);
        owner.uncheckTorchToggle();
    }
}
