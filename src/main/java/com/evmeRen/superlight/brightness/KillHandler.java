package com.evmeRen.superlight.brightness;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.evmeRen.superlight.ui.OverlayHostLayout;

/**
 * Kills the process when its message arrives, unless the UI is initialized.
 */
final class KillHandler extends Handler {
    @Override
    public final void handleMessage(Message unused) {
        // The flag is checked again on delivery, since the UI may have been initialized during the
        // 3 s delay.
        if (!OverlayHostLayout.initialized) {
            Process.killProcess(Process.myPid());
        }
    }
}
