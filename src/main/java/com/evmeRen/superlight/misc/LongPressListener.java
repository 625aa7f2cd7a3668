/*
 * Handles long presses on entry buttons by uninstalling the entry's package, but only when the
 * button shows the selected marker.
 */
package com.evmeRen.superlight.misc;

import android.view.View;
import android.widget.Button;

import com.evmeRen.helper.UninstallHelper;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.moreapps.MAEntry;

final class LongPressListener implements View.OnLongClickListener {
   final MoreAppsLayout owner;

   LongPressListener(MoreAppsLayout owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onLongClick(View view) {
      // Returning true consumes the long press while a debounced click is queued, so the two
      // cannot both act.
      if(this.owner.clickPending) {
         return true;
      }

      Button button = (Button)view;
      MAEntry entry = (MAEntry)view.getTag();
      if(ViewCompat.getCompoundDrawablesStartEnd(button)[2] == this.owner.selectedIndicator) {
         UninstallHelper.uninstallPackage(this.owner.getContext(), entry.pack, true);
         return true;
      }

      // For an unselected entry, false leaves the long press unhandled.
      return false;
   }
}
