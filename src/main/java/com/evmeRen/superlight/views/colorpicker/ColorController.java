package com.evmeRen.superlight.views.colorpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.WeakHandler;
import com.evmeRen.superlight.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Class ColorController.
 * 
 * Controls the objects and glow.
 */
public class ColorController implements MessageCallback {
	
	/** The Constant PALETTE. */
	private static final Point[] PALETTE = { 
		new Point(0xFF0066FF, R.string.wc_cb),
		new Point(0xFF00DDFF, R.string.cl_cy),
		new Point(0xFF00FF00, R.string.wc_cg),
		new Point(0xFFFFF000, R.string.wc_cy),
		new Point(0xFFFF8000, R.string.wc_co),
		new Point(0xFFFF2200, R.string.wc_cr),
		new Point(0xFFFF22FF, R.string.wc_cp),
		new Point(0xFF555555, R.string.cl_cg),
		new Point(0xFF000000, R.string.wc_cbl)
	};
	
	/** The flatten default, 0 until it is known to be 1. */
	private static int flattenDefault;
	
	/**
	 * Find color.
	 *
	 * @param color the color
	 * @return the point
	 */
	private static Point findColor(int color) {
		Point p = null;
		for (int i = 0, l = PALETTE.length; i < l; i++) {
			// This is a linear scan that returns null for colors not in PALETTE.
			if (color == PALETTE[i].x) {
				p = PALETTE[i];
				break;
			}
		}
		return p;
	}
	
	/** The context. */
	final Context context;
	
	/** The recently shown mood colors. */
	private ArrayList recentColors;
	
	/** The current color index. */
	private int currentIndex;
	
	/** The ripple. */
	private RippleView rippleView;
	
	/** Whether black is part of the default colors. */
	private boolean includeBlack;
	
	/** The objects. */
	private ParticleView objectView;
	
	/** The prefs. */
	private final SharedPreferences prefs;
	
	/** Whether decorations are enabled. */
	private boolean decorationsEnabled;
	
	/** The flatten. */
	private boolean flattened;
	
	/** The mood enabled. */
	private boolean moodEnabled;
	
	/** The drawable helper. */
	private final DrawableHelper drawableHelper;
	
	/** The running. */
	private boolean running;
	
	/** The tap slop. */
	private float tapSlop;
	
	/** The swipe distance. */
	private float swipeDistance;
	
	/** The down position. */
	private float downX, downY;
	
	/** The h swipe. */
	private boolean horizontalSwipe, 
	
	/** The v swipe. */
	verticalSwipe;
	
	/** The locked. */
	private boolean swiped, locked;
	
	/** The handler. */
	private WeakHandler handler;
	
	/** The file name. */
	final String fileName;	
	
	/**
	 * Low overhead, no I/O.
	 *
	 * @param context the context
	 * @param drawableHelper the drawable helper
	 * @param filename the filename
	 * @param prefs the prefs
	 */
	public ColorController(Context context, DrawableHelper drawableHelper, String filename, SharedPreferences prefs) {
		this.context = context;
		this.fileName = filename;
		this.drawableHelper = drawableHelper;
		this.prefs = prefs;
	}
	
	/**
	 * Adds the color to the list and save the list.
	 * Sorts colors automatically.
	 *
	 * @param clr the clr
	 * @param save the save
	 */
	private void insertColor(int clr, boolean save) {
		// simple check if we know this color
		
		final int len = PALETTE.length;
		// Colors not in PALETTE are ignored: nothing is added, saved or shown.
		int clrIdx = -1;
		for (int i = 0; i < len; i++) {
			if (clr == PALETTE[i].x) {
				clrIdx = i;
				break;
			}
		}
		
		if (clrIdx == -1) {
			return;
		}
		
		// calculate index
		int idx;
		int selectedColor;
		final int size = selectedColors.size();
		
		// Finds the insertion point that keeps selectedColors in palette order. For example,
		// selected palette indices [0, 2, 5] with index 4 inserted stop at position 2.
		for (idx = 0; idx < size; idx++) {
			// now find the palette index
			selectedColor = ((Integer)selectedColors.get(idx)).intValue();
			int paletteIdx = -1;
			for (int i = 0; i < len; i++) {
				if (selectedColor == PALETTE[i].x) {
					paletteIdx = i;
					break;
				}
			}
			
			if (paletteIdx >= 0) {
				// keep palette order: insert before the first color that follows in the palette
				if (clrIdx < paletteIdx && size > idx) {
					break;
				}
			} else {
				// If any selected color is outside PALETTE, the insert is aborted entirely.
				return;
			}
		}
		
		// Duplicates are not rejected here. The dialog's click listener only adds colors that
		// containsColor reports absent.
		selectedColors.add(idx, Integer.valueOf(clr));
		// reset index
		currentIndex = idx;
		
		if (save) {
			saveColors(selectedColors);
		}
		
		// The new color becomes the visible ripple and fades in.
		addRipple(clr, true);
		onColorChanged(clr);
	}
	
	/** The save lock. */
	Object saveLock = new Object();
	
	/**
	 * Removes the color.
	 *
	 * @param id the id
	 * @param save the save
	 */
	private void removeColor(Integer id, boolean save) {
		// An Integer argument selects remove(Object), so the value is removed, not the element at
		// that index.
		selectedColors.remove(id);
		
		if (save) {
			saveColors(selectedColors);
		}
		
		// replace the ripple if this is the currently visible color
		if (rippleView.getLatest().color == id.intValue()) {		
			// currentIndex is not adjusted by the removal. shiftColor wraps it if it now lies past
			// the end.
			shiftColor(true, true);
		}
		
		onColorRemoved(id);
	}
	
	/**
	 * Save colors.
	 *
	 * @param colors the colors
	 */
	private void saveColors(ArrayList colors) {
		// Each save runs on its own thread. saveLock keeps file writes from overlapping.
		new Thread(new SaveColorsTask(this, colors)).start();
	}
	
	/**
	 * Load the color settings from internal file.
	 *
	 * @return the array list
	 */
	private ArrayList loadColors() {
		ArrayList list = null;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		
		try {

			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			// Any failure, such as a missing file or an unreadable stream, leaves list null and
			// falls through to the defaults.
			list = (ArrayList)ois.readObject();			
		} catch (Exception e) {
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e1) {
				}
			} else if (fis != null) {
				// The object stream failed to open, so the file stream is closed on its own.
				try {
					fis.close();
				} catch (Exception e1) {
				}
			}
		}
		
		// With no stored selection, every palette color is used. 0xFF000000 is included only when
		// includeBlack is set.
		if (list == null || list.size() == 0) {
			list = new ArrayList();
			final Point[] pts = ColorController.getColors();
			Point p;
			
			for (int i = 0, l = pts.length; i < l; i++) {
				p = pts[i];
				
				// black is only added when the flag is set
				if (includeBlack || p.x != 0xFF000000) {
					list.add(Integer.valueOf(p.x));
				}
			}
		} else {
			// we already loaded something - drop colors that are not in the palette
			final Iterator iter = list.iterator();
			Integer clr;
			while (iter.hasNext()) {
				clr = (Integer)iter.next();
				
				if (ColorController.findColor(clr.intValue()) == null) {
					iter.remove();
				}
			}
			
			if (list.size() == 0) {
				list.add(Integer.valueOf(ColorController.getColors()[0].x));
			}
		}
		
		return list;
	}
	
	/** The selected colors. */
	private ArrayList selectedColors;

	/**
	 * Adds the ripple.
	 *
	 * @param clr the clr
	 * @param animate the animate
	 */
	private void addRipple(int clr, boolean animate) {
		// Each new GlowRenderer captures the current decoration and flatten flags. The object
		// view's invalidate also reaches the wallpaper engines, where the ripple view has no window.
		rippleView.addEffect(new GlowRenderer(clr, decorationsEnabled, flattened, drawableHelper), animate);
		objectView.invalidate();
	}
		
	/**
	 * Schedule mood change.
	 */
	private void scheduleMoodChange() {
		// The hasMessages check keeps at most one pending mood message. The 60000 ms delay is one
		// minute between changes.
		if (running && moodEnabled && !handler.hasMessages(1)) {
			handler.sendEmptyMessageDelayed(1, DateUtils.MINUTE_IN_MILLIS);
		}
	}
	
	/**
	 * Cancel mood change.
	 */
	private void cancelMoodChange() {
		handler.removeMessages(1);
	}
	
	/**
	 * Creates the object view.
	 *
	 * @param context the context
	 * @param drawableHelper the drawable helper
	 * @param deco the deco
	 * @param obj the obj
	 * @return the particle view
	 */
	protected ParticleView createObjectView(Context context, DrawableHelper drawableHelper, boolean deco, boolean obj) {
		// Objects are enabled only when both decorations and objects are on.
		return new ParticleView(context, drawableHelper, deco && obj);
	}
	
	/**
	 * Gets the palette.
	 *
	 * @return the colors
	 */
	public static Point[] getColors() {
		return PALETTE;
	}
	
	/**
	 * Initializes this controller.
	 * @param context The activity context
	 * @param layout the layout to add the views to, may be null
	 */
	public void init(Context context, RelativeLayout layout) {		
		// init must run before the other public methods, since they dereference the handler, views
		// and selection created here.
		handler = new WeakHandler(this);

		// A move beyond 30 dp stops being a tap. A 60 dp horizontal move shifts the color.
		tapSlop = ScreenMetrics.dpToPixels(30);
		swipeDistance = ScreenMetrics.dpToPixels(60);
		
		recentColors = new ArrayList(3);		
		selectedColors = loadColors();
		rippleView = new RippleView(context);
		
		if (layout != null) {
			rippleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			layout.addView(rippleView);
		}

		// These flags must be read before addRipple below, which passes them to the first
		// GlowRenderer.
		decorationsEnabled = isDecorations();
		flattened = isFlatten();
		objectView = createObjectView(context, drawableHelper, decorationsEnabled, isObjects());

		if (layout != null) {
			objectView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			layout.addView(objectView);
		}
		
		setObjectsVisible(true);
		
		// A stored index past the end, for example after colors were removed, falls back to 0.
		currentIndex = prefs.getInt("coloridx", 0);
		if (currentIndex >= selectedColors.size()) {
			currentIndex = 0;
		}
		// The first ripple is not animated, so it replaces the chain outright.
		addRipple(((Integer)selectedColors.get(currentIndex)).intValue(), false);
		
		moodEnabled = isMood();
	}
	
	/* (non-Javadoc)
	 * @see com.evmeRen.helper.MessageCallback#onMessage(android.os.Message, int)
	 */
	@Override
	public final void onMessage(Message message, int instanceId) {
		switch (message.what) {
			case 1:
				// Message 1 is the mood change. One color never changes, two colors alternate, and
				// more are picked at random while avoiding recent ones.
				final int slots = selectedColors.size();
				int color, newIdx;
				boolean match;
				
				if (slots != 1) {
					if (slots == 2) {
						currentIndex++;
						if (currentIndex >= slots) {
							currentIndex = 0;
						}
						color = ((Integer)selectedColors.get(currentIndex)).intValue();
						addRipple(color, true);
					} else {
						// The recent-color memory is slots - 2, capped at 3. For example, 4 colors
						// remember 2 and 9 remember 3, so at least two candidates always stay
						// eligible.
						int fixedSize = slots - 2;
					
						if (fixedSize > 3) {
							fixedSize = 3;
						}

						// adjust previous colors
						int rm = recentColors.size() - fixedSize; 
						if (rm > 0) {
							for (int i = 0; i < rm; i++) {
								recentColors.remove(0);
							}
						}
						
						do {
							// Draws again until the color is not among the recent ones.
							newIdx = objectView.randomInRange(0, slots - 1);
							color = ((Integer)selectedColors.get(newIdx)).intValue();
							
							match = false;						
							// check if this is a recent color
							if (recentColors.size() != 0) {
								final Iterator iter = recentColors.iterator();
								while (iter.hasNext()) {
									if (((Integer)iter.next()).intValue() == color) {
										match = true;
										break;
									}
								}
							}
							
							if (!match) {
								// The oldest entry is dropped first, so recentColors keeps the
								// latest picks in order.
								if (recentColors.size() >= fixedSize) {
									recentColors.remove(0);
								}							
								recentColors.add(Integer.valueOf(color));
								
								currentIndex = newIdx;							
								addRipple(color, true);
								break;
							}
						} while (match);				
					}
				}
			
				// The one-minute timer is re-armed only while running with mood on. Otherwise the
				// cycle stops until scheduleMoodChange runs.
				if (running && moodEnabled) {
					handler.sendEmptyMessageDelayed(1, DateUtils.MINUTE_IN_MILLIS);
				}
				break;
		}
	}
	
	/**
	 * Color changed.
	 *
	 * @param clr the clr
	 */
	protected void onColorChanged(int clr) {
	}
	
	/**
	 * Color removed.
	 *
	 * @param id the id
	 */
	protected void onColorRemoved(Integer id) {
	}

	/**
	 * Objects changed.
	 *
	 * @param visible the visible
	 */
	protected void onObjectsChanged(boolean visible) {
	}
	
	/**
	 * Shift color.
	 *
	 * @param back the back
	 * @param animated the animated
	 */
	public final void shiftColor(boolean back, boolean animated)  {
		// Both directions wrap around. For example, with 3 colors, stepping back from 0 gives 2.
		if (back) {
			currentIndex--;
		} else {
			currentIndex++;
		}
		
		if (currentIndex < 0) {
			currentIndex = selectedColors.size() - 1;
		} else if (currentIndex >= selectedColors.size()) {
			currentIndex = 0;
		}
		addRipple(((Integer)selectedColors.get(currentIndex)).intValue(), animated);
	}
	
	/**
	 * Default mood enabled.
	 *
	 * @return true, if successful
	 */
	protected boolean defaultMoodEnabled() {
		return false;
	}
	
	/**
	 * Draw the decoration.
	 *
	 * @param canvas the canvas
	 * @return true, if invalidate requested
	 */
	public final boolean draw(Canvas canvas) {
		// Both results are taken before combining them, so particles are drawn even when the
		// ripple also wants another frame.
		final boolean rippleAnimating = rippleView.drawEffects(canvas);
		final boolean objectsAnimating = objectView.drawParticles(canvas);
		
		return rippleAnimating || objectsAnimating;
	}
	
	/**
	 * Handle touch events.
	 *
	 * @param event the event
	 * @param callback the slider callback
	 * @return true, if successful
	 */
	public final boolean onTouch(MotionEvent event, SliderCallback callback) {
		final float x = event.getX();
		final float y = event.getY();
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture resets the swipe flags, so the next moves decide its direction
				// again.
				downX = x;
				downY = y;
				horizontalSwipe = false;
				verticalSwipe = false;
				swiped = false;
				return false;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (callback != null) {
					callback.onTouchEnd();
				}				
				
				// A tap counts only on UP, not CANCEL, and only if the gesture never moved beyond
				// tapSlop.
				if (event.getAction() == MotionEvent.ACTION_UP && !horizontalSwipe && !verticalSwipe) {
					objectView.onTap(x, y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// a horizontal swipe changes the color, a vertical one the value
				if (horizontalSwipe) {
					// swiped limits each gesture to one color shift, however far it travels.
					// Moving right shifts back.
					if (!locked && Math.abs(x - downX) > swipeDistance && !swiped) {
						swiped = true;
						shiftColor(x > downX, true);
					}
					return true;
				} else if (verticalSwipe) {
					if (!locked && callback != null) {
						callback.onDragMove(y);
					}
					return true;
				} else {
					// Horizontal is tested first, so a diagonal move past the slop on both axes
					// counts as horizontal.
					if (Math.abs(x - downX) > tapSlop) {
						horizontalSwipe = true;
						break;
					}
					
					if (Math.abs(y - downY) > tapSlop) {
						verticalSwipe = true;
						if (callback != null) {
							callback.onDragStart(y);
						}
					}
				}
				
				return false;
			default:
				break;
		}		
		
		return false;
	}
	
	/**
	 * Removes the color.
	 *
	 * @param toRemove the to remove
	 */
	public final void removeColor(Integer toRemove) {
		removeColor(toRemove, true);
	}
	
	/**
	 * Decorations changed.
	 *
	 * @param visible the visible
	 */
	protected void onDecorationsChanged(boolean visible) {
	}
	
	/**
	 * Contains color.
	 *
	 * @param check the check
	 * @return true, if contains color
	 */
	public final boolean containsColor(int check) {
		return selectedColors.contains(check);
	}

	/**
	 * Adds the color.
	 *
	 * @param clr the clr
	 */
	public final void addColor(int clr) {
		insertColor(clr, true);
	}

	/**
	 * Sets the objects visible.
	 *
	 * @param visible the new objects visible
	 */
	public final void setObjectsVisible(boolean visible) {
		objectView.setFocused(visible);
	}
	
	/**
	 * Removes the color without saving the selection to internal storage.
	 *
	 * @param clr the clr
	 */
	public final void removeColorWithoutSave(Integer clr) {
		removeColor(clr, false);
	}
	
	/**
	 * Flatten changed.
	 *
	 * @param flatten the flatten
	 */
	protected void onFlattenChanged(boolean flatten) {
	}
	
	/**
	 * Adds the color without saving the selection to internal storage.
	 *
	 * @param clr the clr
	 */
	public final void addColorWithoutSave(int clr) {
		insertColor(clr, false);
	}
	
	/**
	 * Color count.
	 *
	 * @return the int
	 */
	public final int colorCount() {
		return selectedColors.size();
	}
	
	/**
	 * Mood changed.
	 *
	 * @param enabled the enabled
	 */
	protected void onMoodChanged(boolean enabled) {		
	}
	
	/**
	 * Gets the drawable helper.
	 *
	 * @return the drawable helper
	 */
	public final DrawableHelper getDrawableHelper() {
		return drawableHelper;
	}
	
	/**
	 * Sets the decorations.
	 *
	 * @param enabled the enabled
	 */
	public final void setDecorations(boolean enabled) {
		// The preference is written before the change is applied. applyDecorations alone changes
		// the views without persisting anything.
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("decorations", enabled);
        PrefsHelper.applyEditor(edit);
        applyDecorations(enabled);
	}
	
	/**
	 * Lock to prevent color and value changing 
	 */
	protected final void lockSwipe() {
		locked = true;
	}
	
	/**
	 * Sets the objects.
	 *
	 * @param visible the new objects
	 */
	public final void setObjects(boolean visible) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("objects", visible);
        PrefsHelper.applyEditor(edit);
		applyObjects(visible);
	}
	
	/**
	 * Gets the prefs.
	 *
	 * @return the prefs
	 */
	public final SharedPreferences getPrefs() {
		return prefs;
	}
	
	/**
	 * Starts this controller.
	 */
	public final void start() {
		running = true;
		objectView.onAttached();
		scheduleMoodChange();
	}
	
	/**
	 * Apply decorations.
	 *
	 * @param deco the deco
	 */
	public final void applyDecorations(boolean deco) {
		decorationsEnabled = deco;
		// Fades in a copy of the current color with the new flags. Nothing happens if the chain is
		// empty.
		rippleView.addNewEffect(decorationsEnabled, flattened, drawableHelper);
		
		if (decorationsEnabled) {
			// Objects reappear only if the stored objects preference is on, which defaults to
			// true.
			if (prefs.getBoolean("objects", true)) {
				objectView.fadeIn();
			}
		} else {
			objectView.fadeOut();
		}
						
		onDecorationsChanged(decorationsEnabled);
	}
	
	/**
	 * Stops this controller.
	 */
	public final void stop() {
		running = false;
		objectView.onDetached();
		cancelMoodChange();
		SharedPreferences.Editor edit = prefs.edit();
        // The index is persisted so that init restores the same color.
        edit.putInt("coloridx", currentIndex);
        PrefsHelper.applyEditor(edit);
	}
	
	/**
	 * Apply objects.
	 *
	 * @param visible the visible
	 */
	public final void applyObjects(boolean visible) {
		if (visible) {
			if (decorationsEnabled) {
				objectView.fadeIn();
			}
		} else {
			objectView.fadeOut();
		}
		
		onObjectsChanged(visible);
	}
	
	/**
	 * Checks if is decorations.
	 *
	 * @return true, if is decorations
	 */
	public final boolean isDecorations() {
		return prefs.getBoolean("decorations", true);
	}
	
	/**
	 * Sets the flatten.
	 *
	 * @param flatten the new flatten
	 */
	public final void setFlatten(boolean flatten) {
		final SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("flatten", flatten);
        PrefsHelper.applyEditor(edit);
		applyFlatten(flatten);
	}
	
	/**
	 * Checks if is objects.
	 *
	 * @return true, if is objects
	 */
	public final boolean isObjects() {
		return prefs.getBoolean("objects", true);
	}
	
	/**
	 * Apply flatten.
	 *
	 * @param flatten the flatten
	 */
	public final void applyFlatten(boolean flatten) {
		flattened = flatten;		
		rippleView.addNewEffect(decorationsEnabled, flattened, drawableHelper);
		onFlattenChanged(flatten);
	}
	
	/**
	 * Checks if is flatten.
	 *
	 * @return true, if is flatten
	 */
	public final boolean isFlatten() {
		// flatten by default below API 11 and on motorola devices whose screen metrics add up to 1500
		if (flattenDefault == 0) {
			// Computed once per process and cached in the static field. A stored "flatten"
			// preference overrides it.
			flattenDefault = AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB
					&& (!AndroidUtils.getManufacturer().equalsIgnoreCase("motorola")
							|| ScreenMetrics.getScreenWidth() + ScreenMetrics.getScreenHeight() != 1500) ? 0 : 1;
		}
		
		return prefs.getBoolean(
				"flatten", 
				flattenDefault == 1
		);
	}
	
	/**
	 * Sets the mood.
	 *
	 * @param enabled the new mood
	 */
	public final void setMood(boolean enabled) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("mood", enabled);
        PrefsHelper.applyEditor(editor);
        applyMood(enabled);
	}
	
	/**
	 * Checks if is mood.
	 *
	 * @return true, if is mood
	 */
	public final boolean isMood() {
		// The default comes from defaultMoodEnabled, which a subclass may override.
		return prefs.getBoolean("mood", defaultMoodEnabled());
	}
	
	/**
	 * Apply mood.
	 *
	 * @param enabled the enabled
	 */
	public final void applyMood(boolean enabled) {
		moodEnabled = enabled;
		if (enabled) {
			// While not running, nothing is scheduled; start schedules the change later.
			scheduleMoodChange();
		} else {
			cancelMoodChange();
		}
		onMoodChanged(enabled);
	}
	
	/**
	 * Checks for objects that are growing or shrinking.
	 *
	 * @return true, if successful
	 */
	public final boolean hasActiveObjects() {
		return objectView.hasActiveParticles();
	}
}
