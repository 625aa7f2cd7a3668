/*
 * A Runnable that calls MoreAppsLayout.applyIcons on the owner's UI thread when it runs.
 */
package com.evmeRen.superlight.misc;

final class ApplyIconsTask implements Runnable {
   final MoreAppsLayout owner;

   ApplyIconsTask(MoreAppsLayout owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.applyIcons();
   }
}
