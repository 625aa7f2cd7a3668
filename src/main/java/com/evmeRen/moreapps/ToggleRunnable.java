package com.evmeRen.moreapps;

final class ToggleRunnable implements Runnable {
    final MoreAppsClient owner;
    final boolean force;
    final boolean flag;

    ToggleRunnable(MoreAppsClient client, boolean isForced, boolean newFlag) {
        this.owner = client;
        this.force = isForced;
        this.flag = newFlag;
    }

    @Override
    public final void run() {
        // Unforced runs always call access$200; forced runs call it only when access$300 returns
        // false.
        if (!force || !MoreAppsClient.access$300(owner, flag)) {
            MoreAppsClient.access$200(owner, flag, force);
        }
    }
}
