/*
 * Builds and lays out a scrolling list of app entry buttons inside an overlay host and fills it
 * from numbered messages passed to handleMessage. The constructor derives every size from a
 * density that is raised by 30% on extra-large screens, creates the scroll view and the inner
 * container, and calls updateLayout. updateLayout picks one or two columns, and arrangeButtons
 * then positions each button in them. Icon bitmaps and the set of selected packages arrive
 * separately. applyIcons and applyOverlays paint them onto the existing buttons only once the list
 * has loaded and activate has marked the view shown, and activate posts any pass that has not yet
 * completed. The click helpers in this package read the package-private fields, and release
 * detaches the listeners and makes later messages be ignored.
 */
package com.evmeRen.superlight.misc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.UninstallHelper;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.moreapps.MAEntry;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.views.BaseOverlayView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public final class MoreAppsLayout extends RelativeLayout {
   private DrawableHelper drawableHelper;
   private RelativeLayout listContainer;
   /**
    * End marker for selected entries. The click and long-press handlers compare a button's
    * drawable against this exact instance by identity, so it must stay the same object that
    * applyIcons and applyOverlays set.
    */
   final ShapeDrawable selectedIndicator;
   /**
    * End marker for unselected entries. It shares selectedIndicator's OvalShape and bounds and
    * differs only in paint color.
    */
   private final ShapeDrawable indicator;
   /**
    * Scratch buffer for title-plus-description text, reused by every buildEntryButton call and
    * cleared before each use.
    */
   private StringBuilder textBuilder;
   /**
    * Set once applyIcons has run with data. activate posts the icon pass only while this is false.
    */
   private boolean iconsApplied;
   /**
    * Set once the markers have been applied, either by applyOverlays or by applyIcons when
    * selectedPacks was present.
    */
   private boolean overlaysApplied;
   /**
    * Assigned only MATCH_PARENT, in the constructor. updateLayout uses it as the height and
    * centers vertically only when it is positive.
    */
   private int layoutHeight;
   /**
    * Scroll offset waiting to be restored. Zero means there is nothing to restore, and
    * RestoreScrollTask resets it to zero after use.
    */
   int scrollY;
   /**
    * Base spacing in pixels. Button padding, the column gap, the row gap and the four-gap
    * separator space all derive from it.
    */
   private final int gap;
   private int topMarginDefault;
   private int bottomMarginDefault;
   /**
    * True only if UninstallHelper allows this app to uninstall its own package name. Only then
    * does buildEntryButton attach the long-press listener.
    */
   private final boolean longClickEnabled;
   /**
    * True while the container holds entry buttons. arrangeButtons, applyIcons and applyOverlays do
    * nothing while it is false.
    */
   private boolean listLoaded;
   /**
    * Set while the spinner from message 1 is showing. A result or an error is announced for
    * accessibility only if this is set.
    */
   private boolean loading;
   /**
    * Package name to Bitmap, from message 4.
    */
   private HashMap icons;
   /**
    * Packages whose buttons get selectedIndicator. Only the keys are consulted.
    */
   private HashMap selectedPacks;
   /**
    * Room reserved beside the list when deciding whether two columns fit.
    */
   private final int sideMargin;
   /**
    * Nominal column width. A button is this width minus edgePadding on each side.
    */
   private final int totalWidth;
   private final int iconSize;
   private final int edgePadding;
   /**
    * Margin used in landscape instead of the defaults. On older devices it applies only when
    * positive.
    */
   private int expandedMargin;
   private boolean shown;
   ScrollView scrollView;
   /**
    * Longer and shorter screen sides, fixed at construction, so either orientation can be laid out
    * whatever the current one is.
    */
   private final int minScreenDimension;
   private final int maxScreenDimension;
   private boolean twoColumns;
   /**
    * Outlined square used as the start drawable until a bitmap exists. One instance is shared by
    * all buttons.
    */
   private final GradientDrawable borderDrawable;
   OverlayHostLayout host;
   boolean launched;
   /**
    * True between a click and its delayed handling. While set, further clicks and long presses are
    * blocked.
    */
   boolean clickPending;
   String sourceTag;
   private View.OnClickListener clickListener;
   private View.OnLongClickListener longClickListener;
   /**
    * Static, so the class lookup happens at most once per process and its result is shared by
    * every instance. A null constructor means plain Buttons are used.
    */
   private static boolean accessibilityChecked;
   private static Constructor accessibilityConstructor;
   private final float density;
   /**
    * Tracked by the attach and detach callbacks so that restoreScroll posts only while the view is
    * attached.
    */
   private boolean attachedToWindow;

   /**
    * Width of two columns side by side. For example, a width of 300 with a gap of 8 gives 608.
    */
   private int widthWithGap(int width) {
      return width * 2 + this.gap;
   }

   /**
    * Creates one button tagged with its entry, so the click handlers and the layout passes can
    * read the entry back. Its start and end drawables are placeholders until applyIcons runs. The
    * RelativeLayout params set here are later changed by arrangeButtons.
    */
   private View buildEntryButton(Context context, MAEntry entry) {
      int width = this.totalWidth - this.edgePadding * 2;
      int height = this.iconSize + this.gap * 2;
      Button button;
      // The accessibility subclass, when it was found, is built with selectedIndicator as its
      // second argument.
      if(accessibilityConstructor != null) {
         button = null;
         try {
            button = (Button)accessibilityConstructor.newInstance(new Object[]{context, this.selectedIndicator});
         } catch (Exception e) {
            // A failed construction falls back to the plain Button.
            button = new Button(context);
         }
      } else {
         button = new Button(context);
      }

      button.setTextColor(-4342339);
      button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.scaleDimen(20));
      button.setFocusable(true);
      button.setHorizontalFadingEdgeEnabled(true);
      button.setTag(entry);
      button.setGravity(Gravity.CENTER_VERTICAL);
      button.setCompoundDrawablePadding(this.gap * 2);
      ViewCompat.setCompoundDrawablesStartEnd(button, this.borderDrawable, this.indicator);
      ViewCompat.setTextAlignmentStart(button);
      button.setOnClickListener(this.clickListener);
      if(this.longClickEnabled) {
         button.setOnLongClickListener(this.longClickListener);
      }

      // An empty description gives a single line holding the title. Otherwise the button shows two
      // lines, with the description in a smaller span. desc must be non-null for equals to be
      // called.
      if(entry.desc.equals("")) {
         button.setSingleLine();
         button.setText(entry.title);
      } else {
         button.setEllipsize(null);
         button.setHorizontallyScrolling(true);
         button.setLines(2);
         // The shared builder is emptied before use because it still holds the previous button's
         // text.
         this.textBuilder.delete(0, this.textBuilder.length());
         this.textBuilder.append(entry.title);
         this.textBuilder.append("\n");
         this.textBuilder.append(entry.desc);
         // The SPANNABLE buffer type makes getText return a Spannable, which the cast below relies
         // on.
         button.setText(this.textBuilder, TextView.BufferType.SPANNABLE);
         Spannable text = (Spannable)button.getText();
         // The span starts after the title and the newline. For title "Maps" (4 chars) and desc
         // "Offline" (7), it covers 5 to 12.
         int descStart = entry.title.length() + 1;
         text.setSpan(new AbsoluteSizeSpan(this.scaleDimen(14)), descStart, entry.desc.length() + descStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      // The height leaves one gap above and one below the icon, and every button gets the same
      // size, which arrangeButtons relies on when it steps rows.
      button.setLayoutParams(new LayoutParams(width, height));
      DrawableHelper.setViewBackground(button, this.drawableHelper.getDrawableAutoDensity(R.drawable.list_bg));
      DrawableHelper.setViewElevation(button, ScreenMetrics.dpToPixels(4));
      ViewCompat.setPaddingStartEnd(button, 0, 0, this.gap, 0);
      return button;
   }

   /**
    * Builds the full-width, centered text view used for the empty-list and load-error messages,
    * with one gap of margin on each side.
    */
   private TextView buildMessageView(Context context) {
      TextView view = new TextView(context);
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      ViewCompat.setMarginStartCompat(params, this.gap);
      ViewCompat.setMarginEndCompat(params, this.gap);
      view.setLayoutParams(params);
      view.setTextColor(-5592406);
      view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0F);
      view.setGravity(Gravity.CENTER_HORIZONTAL);
      return view;
   }

   private int scaleDimen(int value) {
      return ScreenMetrics.scalePixels(value, this.density);
   }

   /**
    * Sets this view's margins and centering, decides between one and two columns, sizes the
    * container to fit them, and re-runs arrangeButtons. It is called from the constructor and from
    * relayout.
    */
   private void updateLayout(boolean landscape) {
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, this.layoutHeight);
      int margin;
      // Older devices use a positive expandedMargin for both top and bottom in landscape. Modern
      // devices keep the default top and set no bottom margin, and the scroll view's padding
      // supplies the bottom space instead.
      if(landscape && this.expandedMargin > 0 && !BaseOverlayView.isModernDevice()) {
         margin = this.expandedMargin;
      } else {
         margin = this.topMarginDefault;
      }

      params.topMargin = margin;
      if(!BaseOverlayView.isModernDevice()) {
         if(landscape && this.expandedMargin > 0) {
            margin = this.expandedMargin;
         } else {
            margin = this.bottomMarginDefault;
         }

         params.bottomMargin = margin;
      }

      int rule;
      // With the MATCH_PARENT (-1) height the constructor sets, CENTER_HORIZONTAL is chosen.
      if(this.layoutHeight > 0) {
         rule = CENTER_IN_PARENT;
      } else {
         rule = CENTER_HORIZONTAL;
      }

      params.addRule(rule);
      this.setLayoutParams(params);
      int width = this.totalWidth;
      int available;
      if(landscape) {
         available = this.maxScreenDimension;
      } else {
         available = this.minScreenDimension;
      }

      // Example: with totalWidth 318, gap 8 and sideMargin 45, two columns need 644 < available -
      // 45, so the available side must exceed 689 px.
      this.twoColumns = this.widthWithGap(width) < available - this.sideMargin;
      int containerWidth;
      if(this.twoColumns) {
         // Two buttons plus one gap, which matches where arrangeButtons places the right column.
         containerWidth = this.widthWithGap(this.totalWidth - this.edgePadding * 2);
      } else {
         containerWidth = this.totalWidth - this.edgePadding * 2;
      }

      // Modern devices get scroll padding instead of a bottom margin (expandedMargin in landscape,
      // even when it is zero). The container is also widened by one gap on each side to match
      // arrangeButtons' startOffset.
      if(BaseOverlayView.isModernDevice()) {
         int bottomPadding;
         if(landscape) {
            bottomPadding = this.expandedMargin;
         } else {
            bottomPadding = this.bottomMarginDefault;
         }

         this.scrollView.setPadding(this.scrollView.getPaddingLeft(), this.scrollView.getPaddingTop(), this.scrollView.getPaddingRight(), bottomPadding);
         containerWidth += this.gap * 2;
      }

      FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(containerWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
      containerParams.gravity = Gravity.CENTER_HORIZONTAL;
      this.listContainer.setLayoutParams(containerParams);
      // This runs after twoColumns is set, because arrangeButtons reads that flag. From the
      // constructor it does nothing, since no list has loaded.
      this.arrangeButtons();
   }

   /**
    * Posting defers the scroll to a later turn of the UI thread instead of scrolling while
    * children are being added. It is called after a list loads and on attach, and the task clears
    * scrollY so only the first run scrolls.
    */
   private void restoreScroll() {
      if(this.scrollY != 0 && this.scrollView != null && this.attachedToWindow) {
         this.scrollView.post(new RestoreScrollTask(this));
      }

   }

   /**
    * Puts each entry's bitmap at the start of its button and the matching marker at its end.
    * Without icons, shown and listLoaded it does nothing and iconsApplied stays false, so activate
    * will post it again.
    */
   void applyIcons() {
      if(this.icons != null && this.shown && this.listLoaded) {
         int iconRight = this.iconSize + this.gap;
         int childCount = this.listContainer.getChildCount();
         if(childCount > 0) {
            for(int index = 0; index < childCount; ++index) {
               View child = this.listContainer.getChildAt(index);
               // Non-Button children, such as separators, are skipped.
               if(child instanceof Button) {
                  Button button = (Button)child;
                  MAEntry entry = (MAEntry)button.getTag();
                  Drawable icon;
                  // A package with no bitmap gets the outlined placeholder.
                  Bitmap bitmap = (Bitmap)this.icons.get(entry.pack);
                  if(bitmap != null) {
                     icon = this.drawableHelper.toDrawable(bitmap);
                     // The RTL bounds mirror the LTR span from gap to gap+iconSize, the same way
                     // the constructor positions borderDrawable.
                     if(ViewCompat.isRtl()) {
                        icon.setBounds(-this.gap, 0, -this.gap + this.iconSize, this.iconSize);
                     } else {
                        icon.setBounds(this.gap, 0, iconRight, this.iconSize);
                     }
                  } else {
                     icon = this.borderDrawable;
                  }

                  ShapeDrawable marker;
                  if(this.selectedPacks != null && this.selectedPacks.containsKey(entry.pack)) {
                     marker = this.selectedIndicator;
                  } else {
                     marker = this.indicator;
                  }

                  ViewCompat.setCompoundDrawablesStartEnd(button, icon, marker);
               }
            }
         }

         // This is set even when the container has no children.
         this.iconsApplied = true;
         // The markers were set in the same pass, so with selectedPacks present the overlay pass
         // also counts as done.
         if(this.selectedPacks != null) {
            this.overlaysApplied = true;
         }
      }
   }

   /**
    * Swaps only the end marker on each button and keeps whatever start drawable, icon or
    * placeholder, is already there. It requires selectedPacks, listLoaded and shown.
    */
   void applyOverlays() {
      if(this.selectedPacks != null && this.listLoaded && this.shown) {
         int childCount = this.listContainer.getChildCount();
         if(childCount > 0) {
            for(int index = 0; index < childCount; ++index) {
               View child = this.listContainer.getChildAt(index);
               if(child instanceof Button) {
                  Button button = (Button)child;
                  MAEntry entry = (MAEntry)button.getTag();
                  ShapeDrawable marker;
                  if(this.selectedPacks.containsKey(entry.pack)) {
                     marker = this.selectedIndicator;
                  } else {
                     marker = this.indicator;
                  }

                  Drawable[] drawables = ViewCompat.getCompoundDrawablesStartEnd(button);
                  // The identity check skips buttons that already show the right marker.
                  if(drawables[2] != marker) {
                     ViewCompat.setCompoundDrawablesStartEnd(button, drawables[0], marker);
                  }
               }
            }
         }

         this.overlaysApplied = true;
      }

   }

   // Places the entry buttons in one or two columns, with a separator line between categories;
   // separators left over from an earlier pass are reused or removed.
   private void arrangeButtons() {
      if(this.listLoaded) {
         // childCount is read once, so separators added during this pass are not visited by the
         // loop.
         int childCount = this.listContainer.getChildCount();
         if(childCount > 0) {
            int startOffset;
            // On modern devices buttons are inset by one gap, matching the extra container width
            // that updateLayout adds.
            if(BaseOverlayView.isModernDevice()) {
               startOffset = this.gap;
            } else {
               startOffset = 0;
            }

            ArrayList<View> spareViews = new ArrayList<>();
            // Categories are separated by four gaps, and the separator sits halfway through that
            // space.
            int separatorSpace = this.gap * 4;
            int top = 0;
            // A starting value compared with each entry's category. The first flag stops a
            // separator from being placed above the first group.
            int category = -10;
            int indexInCategory = 0;
            boolean first = true;
            boolean columns = this.twoColumns;

            for(int index = 0; index < childCount; ++index) {
               View child = this.listContainer.getChildAt(index);
               if(!(child instanceof Button)) {
                  spareViews.add(child);
               } else {
                  MAEntry entry = (MAEntry)child.getTag();
                  LayoutParams params = (LayoutParams)child.getLayoutParams();
                  if(entry.category != category) {
                     if(!first) {
                        // Moves past the previous group's last row plus the separator space, using
                        // this button's height because all buttons share one height.
                        top += params.height + separatorSpace;
                        int size = spareViews.size();
                        View separator;
                        if(size > 0) {
                           --size;
                           separator = spareViews.remove(size);
                        } else {
                           separator = BaseOverlayView.createGradientLine(this.getContext(), new int[]{0, -10066330, -10066330, -10066330, 0}, this.scaleDimen(60));
                           this.listContainer.addView(separator);
                        }

                        ((LayoutParams)separator.getLayoutParams()).topMargin = top - separatorSpace / 2;
                        // Column and row counting restarts in each category.
                        indexInCategory = 0;
                     }

                     category = entry.category;
                     first = false;
                  }

                  boolean leftColumn = true;
                  int row;
                  if(columns) {
                     if(indexInCategory % 2 != 0) {
                        // The right column starts one button width plus a gap after the left one.
                        ViewCompat.setMarginStartCompat(params, params.width + this.gap + startOffset);
                        leftColumn = false;
                     } else {
                        ViewCompat.setMarginStartCompat(params, startOffset);
                     }

                     // Row within the category: indices 0 and 1 give row 0, and index 2 gives
                     // ceil(3/2) - 1 = 1.
                     row = (int) Math.ceil((indexInCategory + 1) / 2.0F) - 1;
                  } else {
                     ViewCompat.setMarginStartCompat(params, startOffset);
                     row = indexInCategory;
                  }

                  // Only the left button of a new row moves top down, and the right button shares
                  // that top. In a single column every entry after a category's first one
                  // advances.
                  if(row > 0 && leftColumn) {
                     top += this.gap + params.height;
                  }

                  params.topMargin = top;
                  ++indexInCategory;
                  child.setLayoutParams(params);
               }
            }

            // Non-Button children that were not reused are removed once placement is done.
            for(View view : spareViews) {
               this.listContainer.removeView(view);
            }
         }

      }
   }

   /**
    * savedScroll is used only when it is an Integer. landscape chooses the first layout, and the
    * three margins feed updateLayout.
    */
   public MoreAppsLayout(OverlayHostLayout host, boolean landscape, String sourceTag, Object savedScroll, int topMargin, int bottomMargin, int expandedMargin) {
      super(host.getContext());
      Context context = host.getContext();
      // Extra-large screens scale every scaleDimen result by 1.3; for example, density 2.0 becomes
      // 2.6.
      if(ScreenMetrics.getScreenLayoutSize() >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
         this.density = ScreenMetrics.getDensity() * 1.3F;
      } else {
         this.density = ScreenMetrics.getDensity();
      }

      this.host = host;
      this.drawableHelper = host.getDrawableHelper();
      this.layoutHeight = LayoutParams.MATCH_PARENT;
      this.topMarginDefault = topMargin;
      this.expandedMargin = expandedMargin;
      this.bottomMarginDefault = bottomMargin;
      this.sourceTag = sourceTag;
      int sdkVersion = AndroidUtils.getSdkVersion();
      if(sdkVersion >= Build.VERSION_CODES.DONUT && !accessibilityChecked) {
         accessibilityChecked = true;
         // optional accessibility-aware button class, looked up by name
         String className = "com.evmeRen.superlight.misc.accessibility.MoreAppsLayoutAccessibility";
         if(sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // From ICE_CREAM_SANDWICH on, the class name gets a "New" suffix.
            className = className + "New";
         }

         try {
            // Any failure leaves accessibilityConstructor null, so buildEntryButton creates plain
            // Buttons.
            accessibilityConstructor = Class.forName(className).getConstructor(new Class[]{Context.class, ShapeDrawable.class});
         } catch (Exception e) {
         }
      }

      this.longClickEnabled = UninstallHelper.canUninstallPackage(context, context.getPackageName());
      // The sides are sorted so that landscape can use the longer one regardless of the current
      // orientation.
      if(ScreenMetrics.getScreenWidth() > ScreenMetrics.getScreenHeight()) {
         this.maxScreenDimension = ScreenMetrics.getScreenWidth();
         this.minScreenDimension = ScreenMetrics.getScreenHeight();
      } else {
         this.maxScreenDimension = ScreenMetrics.getScreenHeight();
         this.minScreenDimension = ScreenMetrics.getScreenWidth();
      }

      if(savedScroll != null && savedScroll instanceof Integer) {
         this.scrollY = (Integer)savedScroll;
      }

      this.totalWidth = this.scaleDimen(318);
      this.gap = this.scaleDimen(8);
      this.edgePadding = this.scaleDimen(11);
      this.iconSize = this.scaleDimen(48);
      this.sideMargin = this.scaleDimen(45);
      // Two transparent stops, a stroke and rounded corners make an empty framed square. Its
      // bounds match the icon bounds used in applyIcons.
      this.borderDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0});
      this.borderDrawable.setStroke(this.scaleDimen(1), -6381922);
      this.borderDrawable.setCornerRadius(this.scaleDimen(7));
      if(ViewCompat.isRtl()) {
         this.borderDrawable.setBounds(-this.gap, 0, -this.gap + this.iconSize, this.iconSize);
      } else {
         this.borderDrawable.setBounds(this.gap, 0, this.gap + this.iconSize, this.iconSize);
      }

      OvalShape shape = new OvalShape();
      this.indicator = new ShapeDrawable(shape);
      this.indicator.getPaint().setColor(-10395295);
      this.selectedIndicator = new ShapeDrawable(shape);
      this.selectedIndicator.getPaint().setColor(-11751600);
      this.textBuilder = new StringBuilder();
      // Markers are moved left by 7 px, but only on CUPCAKE. Both markers get the same square
      // bounds.
      int indicatorShift = 0;
      if(sdkVersion == Build.VERSION_CODES.CUPCAKE) {
         indicatorShift = 7;
      }

      int indicatorSize = this.scaleDimen(10);
      this.indicator.setBounds(-indicatorShift, 0, indicatorSize - indicatorShift, indicatorSize);
      this.selectedIndicator.setBounds(this.indicator.getBounds());
      // The listeners are created once and shared by every button. release drops them.
      this.clickListener = new DebouncedClickListener(this);
      this.longClickListener = new LongPressListener(this);
      int listPadding = this.drawableHelper.scalePixels(15);
      // Older devices get vertical padding and gradient lines at the top and bottom, with the
      // bottom line pinned by ALIGN_PARENT_BOTTOM. Both are added before the scroll view.
      if(!BaseOverlayView.isModernDevice()) {
         int padding = this.drawableHelper.scalePixels(3);
         this.setPadding(0, padding, 0, padding);
         this.addView(BaseOverlayView.createGradientLine(context, null, 0));
         View bottomLine = BaseOverlayView.createGradientLine(context, null, 0);
         ((LayoutParams)bottomLine.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
         this.addView(bottomLine);
      }

      this.scrollView = new ScrollView(context);
      LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      this.scrollView.setLayoutParams(scrollParams);
      this.scrollView.setVerticalFadingEdgeEnabled(true);
      this.scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
      this.addView(this.scrollView);
      this.listContainer = new RelativeLayout(context);
      this.listContainer.setPadding(0, listPadding, 0, listPadding);
      // Turning clipping off lets children draw into the top and bottom padding band of the
      // container.
      this.listContainer.setClipToPadding(false);
      this.scrollView.addView(this.listContainer);
      // This runs last because it configures scrollView and listContainer.
      this.updateLayout(landscape);
   }

   /**
    * what values: 1 shows a spinner, 2 delivers the ArrayList of MAEntry, 4 a map of package to
    * Bitmap, 5 a load error with its code, 6 an icon error toast, and 7 the map of selected
    * packages. Everything is ignored after release, which nulls drawableHelper.
    */
   public final void handleMessage(int what, int code, Object data) {
      // The default announcement for a finished load. It is replaced only when entries arrive.
      int announceRes = R.string.al_i;
      // release nulls drawableHelper, so this guard drops every later message.
      if(this.drawableHelper != null) {
         switch(what) {
         case 1: {
            // Any earlier list is removed before the spinner appears. With listLoaded false, icon
            // and marker passes wait.
            this.listContainer.removeAllViews();
            this.listLoaded = false;
            this.loading = true;
            ProgressBar progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleSmall);
            progressBar.setIndeterminate(true);
            AccessibilityCompat.announceStringRes(this, R.string.al_l);
            this.listContainer.addView(progressBar);
            break;
         }
         case 2: {
            this.listContainer.removeAllViews();
            Context context = this.getContext();
            // data must be a non-null ArrayList of MAEntry, or the cast, size() or the element
            // cast throws.
            ArrayList entries = (ArrayList)data;
            // An empty list shows a message and clears listLoaded.
            if(entries.size() > 0) {
               for(Object entry : entries) {
                  View button = this.buildEntryButton(context, (MAEntry)entry);
                  this.listContainer.addView(button);
               }

               this.listLoaded = true;
               // Buttons are positioned and a saved scroll is restored, but icons and markers are
               // not reapplied here.
               this.arrangeButtons();
               this.restoreScroll();
               announceRes = R.string.al_r;
            } else {
               this.listLoaded = false;
               TextView message = this.buildMessageView(this.getContext());
               message.setText(R.string.al_i);
               this.listContainer.addView(message);
            }

            // The result is announced only if a spinner came before it.
            if(this.loading) {
               AccessibilityCompat.announceStringRes(this, announceRes);
            }

            this.loading = false;
            break;
         }
         case 4:
            // The map is stored even while the view is hidden. applyIcons returns early until
            // activate has run.
            this.icons = (HashMap)data;
            this.applyIcons();
            break;
         case 5: {
            this.listContainer.removeAllViews();
            this.listLoaded = false;
            Context context = this.getContext();
            TextView message = this.buildMessageView(context);
            String error = context.getString(R.string.al_e);
            // For example, code 3 shows the error text followed by " [3]".
            message.setText(error + " [" + code + "]");
            this.listContainer.addView(message);
            if(this.loading) {
               AccessibilityCompat.announceText(this, error);
            }

            this.loading = false;
            break;
         }
         case 6:
            Toast.makeText(this.getContext(), "Could not load icons. [" + code + "]", Toast.LENGTH_LONG).show();
            break;
         case 7:
            // The map is stored and applied now if possible. Otherwise activate posts the pass
            // later.
            this.selectedPacks = (HashMap)data;
            this.applyOverlays();
            break;
         default:
            break;
         }
      }

   }

   /**
    * Reads the offset saved under "sy", and a missing key gives 0, which means no restore. The
    * scroll itself happens at the next restoreScroll, on list load or attach.
    */
   public final void restoreState(Bundle state) {
      if(state != null) {
         this.scrollY = state.getInt("sy", 0);
      }

   }

   /**
    * Re-runs updateLayout for a new orientation, which recomputes columns and button positions.
    */
   public final void relayout(boolean landscape) {
      this.updateLayout(landscape);
   }

   /**
    * Marks the view shown and clears a stuck click flag. Passes that have not yet completed are
    * posted, so they run after this call returns.
    */
   public final void activate() {
      this.shown = true;
      this.clickPending = false;
      if(!this.iconsApplied) {
         this.post(new ApplyIconsTask(this));
      }

      if(!this.overlaysApplied) {
         this.post(new ApplyOverlaysTask(this));
      }

   }

   /**
    * Removes the click listeners from every container child and drops the host and helper
    * references. After this, handleMessage ignores its input.
    */
   public final void release() {
      int childCount = this.listContainer.getChildCount();

      for(int index = 0; index < childCount; ++index) {
         View child = this.listContainer.getChildAt(index);
         child.setOnClickListener(null);
         child.setOnLongClickListener(null);
      }

      this.drawableHelper = null;
      this.clickListener = null;
      this.longClickListener = null;
      this.host = null;
   }

   public final void saveState(Bundle state) {
      // Stores the live scroll offset under the key that restoreState reads.
      state.putInt("sy", this.scrollView.getScrollY());
   }

   public final boolean isLaunched() {
      return this.launched;
   }

   @Override
   protected final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The flag is set before restoreScroll, which checks it.
      this.attachedToWindow = true;
      this.restoreScroll();
   }

   @Override
   protected final void onDetachedFromWindow() {
      // Once detached, restoreScroll stops posting.
      this.attachedToWindow = false;
      super.onDetachedFromWindow();
   }
}
