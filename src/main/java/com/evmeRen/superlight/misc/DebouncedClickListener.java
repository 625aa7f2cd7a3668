/*
 * Debounces entry clicks: the first click sets the owner's clickPending flag and schedules the
 * real handling after a 150 ms delay.
 */
package com.evmeRen.superlight.misc;

import android.view.View;

final class DebouncedClickListener implements View.OnClickListener {
   final MoreAppsLayout owner;

   DebouncedClickListener(MoreAppsLayout owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      if(!this.owner.clickPending) {
         this.owner.clickPending = true;
         // Clicks that arrive while clickPending is still set are dropped; activate and the posted
         // runnable clear the flag.
         this.owner.postDelayed(new DebouncedClickRunnable(this, view), 150L);
      }

   }
}
