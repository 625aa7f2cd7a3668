/*
 * Runnable that carries the force and notify flags of one MoreAppsClient start and, on the
 * client's worker thread, chooses between the saved DB and a server fetch.
 */
package com.evmeRen.moreapps;

final class LoadTask implements Runnable {
    final MoreAppsClient owner;
    final boolean force;
    final boolean notify;

    LoadTask(MoreAppsClient client, boolean force, boolean notify) {
        this.owner = client;
        this.force = force;
        this.notify = notify;
    }

    @Override
    public final void run() {
        // Unforced runs always fetch; forced runs read the saved DB first and fetch only when it is
        // missing, stale or of another locale. notify: the listener hears the outcome.
        if (!force || !owner.loadCached(notify)) {
            owner.fetch(notify, force);
        }
    }
}
