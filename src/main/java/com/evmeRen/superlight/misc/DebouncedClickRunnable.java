/*
 * Performs the delayed part of a debounced entry click. A selected entry is opened, either through
 * the host or directly. Any other entry sends the user to the store launcher with the entry's
 * package and market ids.
 */
package com.evmeRen.superlight.misc;

import android.view.View;
import android.widget.Button;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.moreapps.MAEntry;
import com.evmeRen.store.AppInfo;
import com.evmeRen.superlight.ui.db.ViewDatabase;

final class DebouncedClickRunnable implements Runnable {
   final View clickedView;
   final DebouncedClickListener clickListener;

   DebouncedClickRunnable(DebouncedClickListener clickListener, View clickedView) {
      this.clickListener = clickListener;
      this.clickedView = clickedView;
   }

   @Override
   public final void run() {
      // The flag is cleared before any launch, so later clicks are accepted again even if a launch
      // below throws.
      this.clickListener.owner.clickPending = false;
      MoreAppsLayout layout = this.clickListener.owner;
      Button button = (Button)this.clickedView;
      MAEntry entry = (MAEntry)this.clickedView.getTag();
      // The button counts as selected when its drawable at index 2 is the very selectedIndicator
      // instance that applyIcons or applyOverlays installed.
      if(ViewCompat.getCompoundDrawablesStartEnd(button)[2] == layout.selectedIndicator) {
         if(ViewDatabase.isPluginPackage(entry.pack)) {
            // Plugin packages stay inside the host, which gets the source tag and the current
            // scroll offset. Other selected packages are launched as apps.
            layout.host.transitionToRef(entry.pack, 2, layout.sourceTag, Integer.valueOf(layout.scrollView.getScrollY()));
         } else {
            AndroidUtils.launchPackage(layout.getContext(), entry.pack);
         }
      } else {
         // The launched flag is set before the store opens, and isLaunched reports it.
         layout.launched = true;
         layout.host.getStoreLauncher().launch(layout.getContext(), new AppInfo(entry.pack, entry.marketId, entry.marketWebId));
      }

   }
}
