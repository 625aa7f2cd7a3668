/*
 * A Runnable that MoreAppsLayout.activate posts so that applyOverlays runs later on the UI thread.
 */
package com.evmeRen.superlight.misc;

final class ApplyOverlaysTask implements Runnable {
   final MoreAppsLayout owner;

   ApplyOverlaysTask(MoreAppsLayout owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.applyOverlays();
   }
}
