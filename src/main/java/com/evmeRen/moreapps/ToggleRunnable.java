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
        // Unforced runs always fetch; forced runs read the saved DB first and fetch only when it is
        // missing, stale or of another locale. flag: the listener hears the outcome.
        if (!force || !owner.loadCached(flag)) {
            owner.fetch(flag, force);
        }
    }
}
