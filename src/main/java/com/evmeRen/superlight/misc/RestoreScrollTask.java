/*
 * Scrolls the owner's ScrollView to the saved offset once, then clears scrollY so that later
 * restore requests do nothing.
 */
package com.evmeRen.superlight.misc;

final class RestoreScrollTask implements Runnable {
   final MoreAppsLayout owner;

   RestoreScrollTask(MoreAppsLayout owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      if(this.owner.scrollView != null && this.owner.scrollY != 0) {
         this.owner.scrollView.scrollTo(0, this.owner.scrollY);
      }

      this.owner.scrollY = 0;
   }
}
