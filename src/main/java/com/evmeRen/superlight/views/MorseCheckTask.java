package com.evmeRen.superlight.views;

final class MorseCheckTask implements Runnable {
    final MorseCheckListener listener;

    final boolean checked;

    MorseCheckTask(MorseCheckListener checkListener, boolean isChecked) {
        listener = checkListener;
        checked = isChecked;
    }



    @Override
    public final void run() {
        // The owner may have been detached between posting and running; the change is then
        // dropped.
        if (!listener.owner.detached) {
            listener.owner.onTorchToggled(checked);
        }
    }
}
