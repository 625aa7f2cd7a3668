/*
 * Hosts a full-screen layer that shows one primary overlay view, can keep a second view behind it,
 * and drives the switches between them, together with light controllers keyed by type id, banner
 * and interstitial ads, lock-screen window flags and saved state. The activity builds it, calls
 * initialize() to create the layers, buttons, controllers and view database, and then calls
 * restoreState or handleIntent, which reach transitionTo through showView. transitionTo either
 * shows a dialog for a view's state code or swaps views through switchView, prepareView and
 * finishSwitch. onResume, onPause and onStopActivity pass lifecycle events to controllers, views
 * and ads, and tearDown releases them. The static currentInstance, lastIntentTime and sequence
 * fields let an intent make the activity close itself after a delay.
 */
package com.evmeRen.superlight.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evmeRen.ads.AdCallback;
import com.evmeRen.ads.AdRotator;
import com.evmeRen.ads.InterstitialManager;
import com.evmeRen.analytics.FlurrySession;
import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.AppRestrictions;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.store.AppInfo;
import com.evmeRen.store.StoreLauncher;
import com.evmeRen.superlight.AdConfig;
import com.evmeRen.superlight.MainActivity;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.LightMode;
import com.evmeRen.superlight.brightness.MoreAppsMode;
import com.evmeRen.superlight.brightness.StateListener;
import com.evmeRen.superlight.brightness.TorchMode;
import com.evmeRen.superlight.compat.AnimationCompat;
import com.evmeRen.superlight.compat.MessageBar;
import com.evmeRen.superlight.misc.DensityFactory;
import com.evmeRen.superlight.ui.buttons.SettingsTintButton;
import com.evmeRen.superlight.ui.buttons.WhiteButton;
import com.evmeRen.superlight.ui.db.DataEntry;
import com.evmeRen.superlight.ui.db.ViewDatabase;
import com.evmeRen.superlight.views.BaseLight;
import com.evmeRen.superlight.views.BaseOverlayView;
import com.evmeRen.superlight.views.LightSources;
import com.evmeRen.superlight.views.Strobe;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Receives ad events because it passes itself to InterstitialManager, and controller events
 * because registerController sets it as each controller's listener.
 */
public class OverlayHostLayout extends RelativeLayout implements AdCallback, StateListener
{
	/**
	 * Incremented by the auto-hide path of handleIntent and by tearDown. Its value at scheduling
	 * time is handed to TimeoutFinishRunnable.
	 */
	static int sequence;

	/**
	 * Set when handleIntent takes the auto-hide path, and read by isRecentlyShown.
	 */
	static long lastIntentTime;

	/**
	 * Set true by every constructor call and never cleared here.
	 */
	public static boolean initialized;
	/**
	 * Cleared by tearDown.
	 */
	public static boolean running;

	/**
	 * True from onResume until onPause. While it is true, newly registered controllers are
	 * activated at once and finishSwitch calls onShown on the incoming view.
	 */
	boolean resumed = false;

	/**
	 * Makes the reflective delegate lookup in initialize run only once per process.
	 */
	static private boolean constructorChecked;
	static private Constructor delegateConstructor;

	/**
	 * Controls the menu button, exit prompt, options menu, analytics, finish-on-focus handling and
	 * auto-hide, and is passed to LightMode.create.
	 */
	private final boolean primary;
	/**
	 * Set by showSecondary before it posts a runnable, and cleared only through
	 * clearTransitioning.
	 */
	boolean transitioning;
	/**
	 * True from the start of a view swap in transitionTo until finishSwitch. While it is set, new
	 * transitions and overlays are refused, and onResume and onPause leave the primary view alone.
	 */
	private boolean transitionBusy = false;
	/**
	 * True only while the incoming view's onStop runs in transitionTo. updateControllerClass does
	 * nothing at any other time.
	 */
	private boolean notifying = false;
	/**
	 * Set when handleRemoval replaces the secondary view without a transition, so the next swap
	 * uses the fade-in path.
	 */
	private boolean replaceSecondary = false;
	/**
	 * Ensures the release block in tearDown runs at most once.
	 */
	private boolean tornDown;
	/**
	 * Read from the "exsff" extra for the primary layer. finishIfFocused acts on it.
	 */
	private boolean finishPending;
	/**
	 * True only while restoreState runs handleIntent. In transitionTo, a state 4 view then removes
	 * its entry instead of showing the two-button dialog.
	 */
	private boolean restoringState;
	private boolean landscape;
	/**
	 * Set by handleIntent when the window is not attached yet. onAttachedToWindow applies the flag
	 * later.
	 */
	private boolean pendingShowWhenLocked;
	private boolean pendingTurnScreenOn;

	private AnimationCompat compatHelper;
	/**
	 * The layer that switchView places the primary view into.
	 */
	private RelativeLayout contentLayer;
	BaseOverlayView primaryView;
	/**
	 * The view kept behind the primary. showOverlay moves the current primary here, and
	 * showSecondary or showView bring it back.
	 */
	private BaseOverlayView secondaryView;
	private ProgressBar loadingSpinner;
	WhiteButton menuButton;
	private SettingsTintButton secondaryButton;
	private MessageBar messageBar;
	private RelativeLayout overlayContainer;
	private AdRotator bannerAd;
	private InterstitialManager interstitialAd;
	private StoreLauncher storeLauncher;

	private FrameLayout compatFrame;
	/**
	 * Maps controller typeId to LightMode. It is created lazily and set back to null when it
	 * becomes empty or on tearDown.
	 */
	private SparseArray controllers;
	private DrawableHelper drawableHelper;
	ViewDatabase viewFactory;
	/**
	 * Both keyguard methods are resolved lazily by reflection.
	 */
	private Method isKeyguardLockedMethod;
	private Method isKeyguardSecureMethod;

	BroadcastReceiver userPresentReceiver;

	/**
	 * Set only by the auto-hide path of handleIntent. transitionTo, tearDown and finishCurrent
	 * clear it.
	 */
	private static OverlayHostLayout currentInstance;

	/**
	 * True on special tablets or on devices whose natural orientation is not portrait. In those
	 * cases the layout never forces portrait.
	 */
	public static boolean isRestricted()
	{
		return ScreenMetrics.isSpecialTablet() || !ScreenMetrics.isNaturallyPortrait();
	}

	/**
	 * Zeroing lastIntentTime makes the time test in isRecentlyShown pass. The return value is
	 * always 0.
	 */
	static long clearIntentTime()
	{
		lastIntentTime = 0L;

		return 0L;
	}

	/**
	 * Clears the pending flag first, so onAttachedToWindow does not add the flag a second time.
	 */
	private void addShowWhenLocked()
	{
		pendingShowWhenLocked = false;

		getActivityWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private void addTurnScreenOn()
	{
		pendingTurnScreenOn = false;

		getActivityWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	/**
	 * Creates the banner anchored at the bottom centre and starts it, then creates the
	 * interstitial manager. The interstitial exists only when a banner was created here.
	 */
	private void attachBannerAd()
	{
		// Don't create a banner when there are app restrictions or when one
		// already exists
		if (bannerAd != null || AppRestrictions.hasAppRestrictions(getContext()))
			return;

		bannerAd = new AdRotator(getContext(), AdConfig.adUnits);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		bannerAd.setLayoutParams(params);
		AccessibilityCompat.setImportantForAccessibility(bannerAd, View.IMPORTANT_FOR_ACCESSIBILITY_NO);

		// Added after the content layers, so it draws above them.
		addView(bannerAd);

		bannerAd.start();

		interstitialAd = new InterstitialManager(getContext(), AdConfig.testAdUnits, this);
	}

	/**
	 * Nulls both fields, so repeated calls do nothing and a later attachBannerAd can create fresh
	 * ads.
	 */
	private void releaseAds()
	{
		if (bannerAd != null)
		{
			bannerAd.destroy();
			bannerAd = null;
		}

		if (interstitialAd != null)
		{
			interstitialAd.destroy();
			interstitialAd = null;
		}
	}
	
	/**
	 * Acts only when no primary view exists. It loads the startup view with direction 0 and
	 * creation context 1, and does nothing if the database has no startup view.
	 */
	final void ensureDefaultView()
	{
		if (primaryView == null)
		{
			BaseOverlayView startupView = viewFactory.findStartupView(this);

			if (startupView != null)
				transitionTo(startupView, 0, 1, null, null);
		}
	}

	private DialogInterface.OnClickListener createDismissListener()
	{
		return new DialogDismissListener(this);
	}

	/**
	 * Sets only the layout parameters; the child views are built in initialize(), which must run
	 * before the other methods that use them.
	 */
	public OverlayHostLayout(Activity activity, boolean primaryLayer)
	{
		super(activity);

		initialized = true;

		primary = primaryLayer;

		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Calls setChecked only when the checked state differs from the wanted value.
	 */
	private void enableMenu()
	{
		if (!menuButton.isChecked())
			menuButton.setChecked(true);
	}

	private void disableMenu()
	{
		if (menuButton.isChecked())
			menuButton.setChecked(false);
	}

	/**
	 * Returns false on any reflection failure, including an unresolved method, because invoke on a
	 * null Method throws inside the try.
	 */
	private boolean isKeyguardLocked()
	{
		resolveKeyguardMethods();

		boolean isLocked = false;

		try
		{
			isLocked = (Boolean) isKeyguardLockedMethod.invoke(getContext().getSystemService(Context.KEYGUARD_SERVICE));
		}
		catch (Exception e)
		{
		}

		return isLocked;
	}

	/**
	 * Returns false when the method could not be resolved or the call fails.
	 */
	final boolean isKeyguardSecure()
	{
		resolveKeyguardMethods();

		boolean isSecure = false;

		try
		{
			isSecure = (Boolean) isKeyguardSecureMethod.invoke(getContext().getSystemService(Context.KEYGUARD_SERVICE));
		}
		catch (Exception e)
		{
		}

		return isSecure;
	}

	/**
	 * The lookup is retried only while the locked method is still null. If the first lookup
	 * succeeds and the second fails, isKeyguardSecureMethod stays null and is not retried.
	 */
	private void resolveKeyguardMethods()
	{
		if (isKeyguardLockedMethod == null)
			try
			{
				isKeyguardLockedMethod = KeyguardManager.class.getMethod("isKeyguardLocked");
				isKeyguardSecureMethod = KeyguardManager.class.getMethod("isKeyguardSecure");
			}
			catch (Exception e)
			{
			}
	}

	/**
	 * Nulling the field after unregistering makes repeated calls harmless.
	 */
	final void unregisterUserPresent()
	{
		if (userPresentReceiver != null)
		{
			getContext().unregisterReceiver(userPresentReceiver);
			userPresentReceiver = null;
		}
	}

	/**
	 * Acts only when a finish was requested and the window has focus. It tears down, drops the
	 * show-when-locked flag, adds translucent navigation on KitKat and later, finishes, and
	 * suppresses the exit animation through reflection. onPause calls it before Honeycomb and
	 * onStopActivity from Honeycomb on.
	 */
	private void finishIfFocused()
	{
		if (finishPending && hasWindowFocus())
		{
			finishPending = false;

			tearDown();

			getActivityWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

			if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT)
				getActivityWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			((Activity) getContext()).finish();

			if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.ECLAIR)
				try
				{
					Activity.class.getMethod("overridePendingTransition", Integer.TYPE, Integer.TYPE).invoke(getContext(), 0, 0);
				}
				catch (Exception e)
				{
				}
		}
	}

	/**
	 * A controller with the same typeId replaces the earlier entry. Activating at once when
	 * already resumed keeps a late registration in step with onResume.
	 */
	private void registerController(LightMode controller)
	{
		if (controllers == null)
			controllers = new SparseArray();

		controller.setListener(this);

		controllers.put(controller.typeId, controller);

		if (resumed)
			controller.activate(getContext());
	}

	/**
	 * Acts only during the notifying window, for controllers with positive priority and non-null
	 * data. When the data's class differs from targetClass it records the class and raises the
	 * priority. Example: priority 1 with targetClass null and a String argument gives String and
	 * 2; a second String argument changes nothing.
	 */
	private void updateControllerClass(LightMode controller, Object data)
	{
		if (notifying && controller.priority > 0 && data != null && (controller.targetClass == null || !controller.targetClass.equals(data.getClass())))
		{
			controller.targetClass = data.getClass();

			++controller.priority;
		}
	}

	private void propagateState(String viewName, boolean alive)
	{
		if (primaryView != null)
			primaryView.onPluginSetting(viewName, alive);

		if (secondaryView != null)
			secondaryView.onPluginSetting(viewName, alive);
	}

	/**
	 * Returns true only when the named secondary is brought back or transitionTo succeeds. A null
	 * name skips the lookup. With createView, a missing view falls back to the startup view.
	 */
	private boolean showView(String name, int direction, boolean createView, int creationContext, String targetKey, Object targetTag, Intent intent)
	{
		BaseOverlayView bv = null;

		if (name != null)
		{
			boolean isStrobe = Strobe.class.getSimpleName().equals(name);

			// Asking for the current view is a no-op returning false, except that a Strobe gets
			// fresh arguments from an intent.
			if (primaryView != null && primaryView.getViewName().equals(name))
			{
				if (isStrobe && intent != null)
				{
					Strobe strobe = (Strobe) primaryView;

					strobe.setPluginTarget(null, null);
					strobe.setArguments(intent.getExtras());
				}

				return false;
			}

			if (secondaryView != null && secondaryView.getViewName().equals(name))
			{
				showSecondary(false);

				return true;
			}

			if (isStrobe)
			{
				bv = ViewDatabase.instantiateView(this, Strobe.class);
				((Strobe) bv).setArguments(intent != null ? intent.getExtras() : null);
			}
			else
				bv = viewFactory.getView(this, name);

			// A view requested with context 4 that cannot be built is downgraded to context 1
			// before the fallback. For example, an unknown name from handleIntent ends up loading
			// the startup view with context 1.
			if (creationContext == 4 && bv == null)
				creationContext = 1;
		}

		if (bv == null && createView)
		{
			bv = viewFactory.findStartupView(this);

			// Reached only through handleIntent, the one caller that passes createView as true.
			if (bv == null)
				throw new RuntimeException("No default view");
		}

		return bv != null && transitionTo(bv, direction, creationContext, targetKey, targetTag);
	}

	public static boolean isRecentlyShown(boolean strict)
	{
		// True only when an instance is set, and strictly more than 1000 ms have passed since the
		// intent time. For example, with lastIntentTime reset to 0 by clearIntentTime, the time test
		// always passes.
		return currentInstance != null && System.currentTimeMillis() - lastIntentTime > 1000 && (!strict || currentInstance.resumed);
	}

	/**
	 * Replaces any earlier receiver, so at most one user-present receiver is registered per
	 * layout.
	 */
	static void launchWhenUserPresent(OverlayHostLayout layout, Intent intent)
	{
		layout.unregisterUserPresent();

		layout.userPresentReceiver = new IntentBroadcastReceiver(layout, intent);

		layout.getContext().registerReceiver(layout.userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
	}

	static void removeEntry(OverlayHostLayout layout, String refName)
	{
		layout.handleRemoval(refName);
	}

	/**
	 * Ignores a null entry. Otherwise it builds the store target from the entry's market fields
	 * and the given name.
	 */
	static void installEntry(OverlayHostLayout layout, String refName, DataEntry entry)
	{
		if (entry != null)
			layout.getStoreLauncher().launch(layout.getContext(), new AppInfo(entry.getMarket(), refName, entry.getMarketId(), entry.getMarketWebId()));
	}

	/**
	 * Deletes the stored entry and saves in the background. It then replaces whichever view has
	 * that name: the primary by a transition with direction 1, or the secondary by the startup
	 * view without a transition, which sets replaceSecondary. Both views are finally told the name
	 * is no longer present.
	 */
	private void handleRemoval(String viewName)
	{
		DataEntry de = viewFactory.findEntry(viewName);

		if (de != null)
		{
			Context context = getContext();

			viewFactory.removeEntry(context, de);

			viewFactory.saveAsync(context);
		}

		if (primaryView == null)
			ensureDefaultView();
		else if (primaryView.getViewName().equals(viewName))
		{
			BaseOverlayView startupView = viewFactory.findStartupView(this);

			if (startupView != null)
				transitionTo(startupView, 1, 1, null, null);
		}
		else if (secondaryView != null && secondaryView.getViewName().equals(viewName))
		{
			ViewDatabase.finishView(secondaryView);

			// May leave secondaryView null when no startup view exists.
			secondaryView = viewFactory.findStartupView(this);

			replaceSecondary = true;
		}

		propagateState(viewName, false);
	}

	private static boolean isHardKeyboardOpen(Configuration config)
	{
		return config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
	}

	/**
	 * Event 1 activates (onResume), 2 deactivates (onPause) and 3 resets (tearDown) every
	 * controller. Other values do nothing.
	 */
	private void dispatchLifecycle(int hostEvent)
	{
		if (controllers != null)
		{
			Context context = getContext();
			SparseArray t = controllers;
			int c = controllers.size();

			for (int i = 0; i < c; ++i)
			{
				LightMode controller = (LightMode) t.valueAt(i);

				switch (hostEvent)
				{
					case 1:
						controller.activate(context);

						break;
					case 2:
						controller.deactivate(context, true);
						break;
					case 3:
						controller.reset(context, true);

						break;
				}
			}
		}
	}

	/**
	 * Returns true only when the landscape flag flips, and records the new flag. Example:
	 * landscape false with a landscape config gives changed true, and landscape becomes true.
	 */
	private boolean updateOrientation(Configuration config)
	{
		boolean changed = Configuration.ORIENTATION_LANDSCAPE == config.orientation;
		changed = landscape != changed;

		landscape = Configuration.ORIENTATION_LANDSCAPE == config.orientation;

		return changed;
	}

	/**
	 * Lowers each positive priority by one. A controller reaching zero is deactivated if resumed,
	 * reset and removed, so priority 0 controllers from initialize are never removed here. When
	 * releaseRemaining is true, every controller not removed is released.
	 */
	private void releaseControllers(boolean releaseRemaining)
	{
		if (controllers != null)
		{
			Context context = getContext();

			SparseArray t = controllers;
			int c = t.size();

			for (int i = 0; i < c; ++i)
			{
				LightMode controller = (LightMode) t.valueAt(i);

				if (controller.priority > 0)
				{
					--controller.priority;

					if (controller.priority == 0)
					{
						if (resumed)
							controller.deactivate(context, false);

						controller.reset(context, false);

						// After a removal, i and c step back so the entry that moves into this
						// slot is not skipped.
						t.remove(t.keyAt(i));

						--i;
						--c;
					}
					else if (releaseRemaining)
						controller.release(context);
				}
				else if (releaseRemaining)
					controller.release(context);
			}

			// An empty map is dropped, and registerController recreates it later.
			if (c <= 0)
				controllers = null;
		}
	}

	/**
	 * The previous view is finished unless it is being kept as the secondary. Clearing
	 * transitionBusy here ends the swap begun in transitionTo.
	 */
	protected final void finishSwitch(BaseOverlayView next, BaseOverlayView prev)
	{
		if (prev != null && secondaryView != prev)
			ViewDatabase.finishView(prev);

		if (resumed && !next.isActive())
			next.onShown(false);

		transitionBusy = false;
	}

	/**
	 * A view is configured and laid out only the first time; a false result from initLayout shows
	 * its title toast. Every switch then notifies all controllers through stopController(0), and
	 * leaving a LightSources view unchecks the menu button.
	 */
	protected final void prepareView(BaseOverlayView next, BaseOverlayView prev, int layoutMode, String targetKey, Object targetTag)
	{
		if (!next.isInitialized())
		{
			next.setPluginTarget(targetKey, targetTag);

			next.setLayoutMode(layoutMode);

			if (!next.initLayout(next.getContainer(true)))
				next.showTitleToast();
		}

		next.onHostChanged(prev != null);

		stopController(0);

		if (prev != null && prev instanceof LightSources)
			disableMenu();
	}

	/**
	 * This version swaps the views synchronously and does not use direction. prepareView must run
	 * after addView so the view's container exists.
	 */
	protected void switchView(RelativeLayout newLayer, BaseOverlayView next, BaseOverlayView prev, int direction, int layoutMode, String targetKey, Object targetTag)
	{
		if (prev != null)
			newLayer.removeView(prev);

		newLayer.addView(next);

		prepareView(next, prev, layoutMode, targetKey, targetTag);

		finishSwitch(next, prev);
	}

	static void openStorePage(OverlayHostLayout layout)
	{
		layout.getStoreLauncher().launchDefault(layout.getContext());
	}

	/**
	 * Always returns false.
	 */
	static boolean clearTransitioning(OverlayHostLayout layout)
	{
		layout.transitioning = false;

		return false;
	}

	/**
	 * Finishes only when isRecentlyShown(false) holds. currentInstance is cleared first, so a
	 * second call returns false.
	 */
	public static boolean finishCurrent()
	{
		boolean finished = false;

		if (isRecentlyShown(false))
		{
			OverlayHostLayout ohl = currentInstance;

			currentInstance = null;

			((Activity) ohl.getContext()).finish();

			finished = true;
		}

		return finished;
	}

	public final BaseOverlayView getSecondaryView()
	{
		return secondaryView;
	}

	public final View getBannerView()
	{
		return bannerAd;
	}

	public final FrameLayout getCompatFrame()
	{
		return compatFrame;
	}

	/**
	 * From Lollipop on, the helper class is loaded by name; older builds get the base class. A
	 * failed load leaves the field null, and the next call tries again.
	 */
	public final AnimationCompat getCompat()
	{
		if (compatHelper == null)
			if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
				try
				{
					Class compat = Class.forName("com.evmeRen.superlight.compat.CuttingEdge");

					compatHelper = (AnimationCompat) compat.newInstance();
				}
				catch (Exception e)
				{
				}
			else
				compatHelper = new AnimationCompat();

		return compatHelper;
	}

	public final SettingsTintButton getSecondaryButton()
	{
		return secondaryButton;
	}

	public final MessageBar getMessageBar()
	{
		return messageBar;
	}

	public final RelativeLayout getOverlayContainer()
	{
		return overlayContainer;
	}

	/**
	 * Removes the spinner from whatever parent showLoadingSpinner added it to.
	 */
	protected void removeLoadingSpinner()
	{
		if (loadingSpinner != null)
		{
			((RelativeLayout) loadingSpinner.getParent()).removeView(loadingSpinner);

			loadingSpinner = null;
		}
	}

	/**
	 * Looks up an existing controller or creates and registers one. It then offers the reference
	 * to updateControllerClass, which changes priority only during the notifying window. It
	 * returns null if LightMode.create gives null.
	 */
	public final LightMode getController(int id, Object ref)
	{
		LightMode controller = null;

		if (controllers != null)
			controller = (LightMode) controllers.get(id, null);

		if (controller == null)
		{
			controller = LightMode.create(id, getContext(), primary);

			if (controller != null)
				registerController(controller);
		}

		if (controller != null)
			updateControllerClass(controller, ref);

		return controller;
	}

	public final BaseOverlayView createViewOfClass(Class viewClass)
	{
		return ViewDatabase.instantiateView(this, viewClass);
	}

	public final BaseOverlayView createViewByName(String viewName)
	{
		return viewFactory.getView(this, viewName);
	}

	@Override
	public void onReady()
	{
	}

	@Override
	public void onOverlayOpened()
	{
		if (primaryView != null)
			primaryView.onVisibilityChanged(true);
	}

	@Override
	public void onOverlayClosed()
	{
		if (primaryView != null)
			primaryView.onVisibilityChanged(false);
	}

	@Override
	public void onExhausted()
	{
	}

	public final void startBanner(int delay)
	{
		if (bannerAd != null)
			bannerAd.start(delay);
	}

	// 0 addresses every registered controller
	public final void stopController(int id)
	{
		if (controllers != null)
			if (id == 0)
			{
				SparseArray t = controllers;

				for (int i = 0, c = t.size(); i < c; ++i)
					((LightMode) t.valueAt(i)).notifyListener(true);
			}
			else
			{
				LightMode controller = (LightMode) controllers.get(id);

				if (controller != null)
					controller.notifyListener(true);
			}
	}

	/**
	 * An id of 0 applies the reference to every registered controller.
	 */
	public final void updateControllers(int id, Object ref)
	{
		if (controllers != null)
			if (id == 0)
			{
				SparseArray t = controllers;

				for (int i = 0, c = t.size(); i < c; ++i)
					updateControllerClass((LightMode) t.valueAt(i), ref);
			}
			else
			{
				LightMode controller = (LightMode) controllers.get(id);

				if (controller != null)
					updateControllerClass(controller, ref);
			}
	}

	/**
	 * Unless stop is set, every other controller hears the event. Type 3 events carry a view name
	 * and are handled by oldState: 1 probes a plugin that is not on screen and reports it present
	 * when its state is 2 or 7; 2 rebuilds a plugin that is on screen; 3 removes it. Initialized
	 * views then get the event, but the secondary only when stop is false.
	 */
	@Override
	public final void onStateChanged(int typeId, int oldState, int newState, Object ref, boolean stop)
	{
		if (controllers != null && !stop)
		{
			SparseArray t = controllers;

			for (int i = 0, c = t.size(); i < c; ++i)
			{
				LightMode controller = (LightMode) t.valueAt(i);

				if (controller.typeId != typeId)
					controller.onStateChanged(typeId, oldState, newState, ref);
			}
		}

		if (!stop && typeId == 3)
		{
			// For type 3 the reference must be a String, or the cast throws.
			String refName = (String) ref;

			switch (oldState)
			{
				case 1:
					if (ViewDatabase.isPluginPackage(refName) && (primaryView == null || !primaryView.getViewName().equals(refName)) && (secondaryView == null || !secondaryView.getViewName().equals(refName)))
					{
						BaseOverlayView bv = viewFactory.getView(this, refName);

						if (bv != null)
						{
							// The probe view exists only to read its state and is finished right
							// away.
							int state = bv.getCurrentState();
							ViewDatabase.finishView(bv);

							switch (state)
							{
								case 2:
								case 7:
									propagateState(refName, true);

									break;
							}
						}
					}

					break;
				case 2:
					if (ViewDatabase.isPluginPackage(refName) && ((primaryView != null && primaryView.getViewName().equals(refName)) || (secondaryView != null && secondaryView.getViewName().equals(refName))))
					{
						BaseOverlayView bv = viewFactory.getView(this, refName);

						if (bv != null)
							transitionTo(bv, 1, 1, null, null);
					}

					break;
				case 3:
					if (ViewDatabase.isPluginPackage(refName))
						handleRemoval(refName);

					break;
			}
		}

		if (primaryView != null && primaryView.isInitialized())
			primaryView.onPluginEvent(typeId, oldState, newState, ref);

		if (!stop && secondaryView != null && secondaryView.isInitialized())
			secondaryView.onPluginEvent(typeId, oldState, newState, ref);
	}

	/**
	 * When not restricted, an open hardware keyboard frees the orientation and a closed one pins
	 * portrait again. Views hear about landscape only when the flag actually changed.
	 */
	public final void onConfigChanged(Configuration newConfig)
	{
		if (!isRestricted())
		{
			Activity activity = (Activity) getContext();

			boolean keyboardOpen = isHardKeyboardOpen(newConfig);
			int requestedOrientation = activity.getRequestedOrientation();

			if (keyboardOpen && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			else if (!keyboardOpen && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (updateOrientation(newConfig))
		{
			if (primaryView != null)
				primaryView.setWideScreen(landscape);

			if (secondaryView != null)
				secondaryView.setWideScreen(landscape);
		}
	}

	/**
	 * Reads the keys written by saveState. The saved secondary name is loaded first as the
	 * primary, with restoringState set. When a base exists, the saved top may only be
	 * LightSources, shown through showOverlay so the base moves behind it. Each view's bundle is
	 * restored only if it ended up as the primary.
	 */
	public final void restoreState(Bundle state)
	{
		Intent intent = ((Activity) getContext()).getIntent();

		if (state == null)
			handleIntent(intent);
		else
		{
			if (intent == null)
				intent = new Intent();

			// Context 3 is also what handleIntent uses for launches from history.
			intent.putExtra("tf_load_ctx", 3);

			String refBase = state.getString("__ksbr_");

			if (refBase != null)
			{
				intent.putExtra("tf_load", refBase);

				restoringState = true;

				handleIntent(intent);

				restoringState = false;

				if (primaryView != null && primaryView.getViewName().equals(refBase))
					primaryView.onRestoreState(state.getBundle("__ksbb_"));
			}

			String refTop = state.getString("__ksr_");

			if (refTop != null)
			{
				if (refBase != null)
				{
					// Any other top name together with a base throws.
					if (!refTop.equals(LightSources.class.getSimpleName()))
						throw new RuntimeException("Unknown overlay refName: " + refTop);

					showOverlay(ViewDatabase.instantiateView(this, LightSources.class), 0);
				}
				else
				{
					intent.putExtra("tf_load", refTop);

					handleIntent(intent);
				}

				if (primaryView != null && primaryView.getViewName().equals(refTop))
					primaryView.onRestoreState(state.getBundle("__ksb_"));
			}
			else if (refBase == null)
				handleIntent(intent);
		}
	}

	/**
	 * At most one spinner exists. It is large, indeterminate and centred, and goes into the given
	 * parent or, when that is null, into this layout.
	 */
	protected final void showLoadingSpinner(RelativeLayout parent)
	{
		if (loadingSpinner == null)
		{
			loadingSpinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
			loadingSpinner.setIndeterminate(true);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			loadingSpinner.setLayoutParams(params);

			if (parent != null)
				parent.addView(loadingSpinner);
			else
				addView(loadingSpinner);
		}
	}
	
	public final Activity getActivity()
	{
		return (Activity) getContext();
	}

	public final WhiteButton getMenuButton()
	{
		return menuButton;
	}

	public final boolean isLandscape()
	{
		return landscape;
	}

	public final DrawableHelper getDrawableHelper()
	{
		return drawableHelper;
	}

	public final ViewDatabase getViewFactory()
	{
		return viewFactory;
	}

	/**
	 * Created lazily on first use and reused afterwards.
	 */
	public final StoreLauncher getStoreLauncher()
	{
		if (storeLauncher == null)
		{
			storeLauncher = new StoreLauncher(new AppInfo(getContext().getPackageName(), AdConfig.storeAppId, AdConfig.storeSlug));
		}

		return storeLauncher;
	}

	public final Window getActivityWindow()
	{
		return ((Activity) getContext()).getWindow();
	}

	/**
	 * Returns true when the primary consumed the request by dismissing a panel or launching a
	 * plugin, or when the exit dialog was shown. The dialog appears only for the primary layer and
	 * when askOnExit allows it.
	 */
	public final boolean confirmExit()
	{
		if (primaryView != null && (primaryView.tryDismissPanel() || primaryView.tryLaunchPlugin()))
			return true;

		boolean prompt = primary && BaseOverlayView.askOnExit(getContext());

		if (prompt)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.vm_exit_t);
			builder.setMessage(R.string.vm_exit_m);
			builder.setIcon(drawableHelper.getDrawable(R.drawable.ic_launcher));

			DialogInterface.OnClickListener dl = new FinishDialogClickListener(this);
			builder.setPositiveButton(android.R.string.yes, dl);
			builder.setNegativeButton(android.R.string.no, dl);
			builder.show();
		}

		return prompt;
	}

	public final void trackLaunch()
	{
		if (primary)
			FlurrySession.startSession(getContext(), "YOUR_ANALYTICS_KEY", AndroidUtils.getSdkVersion());
	}
	
	/**
	 * Applies window flags that handleIntent deferred because the window was not yet attached.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		if (pendingShowWhenLocked)
			addShowWhenLocked();

		if (pendingTurnScreenOn)
			addTurnScreenOn();
	}
	
	/**
	 * With app restrictions, the "r_lights"/"k_av" value decides whether the menu button appears,
	 * through the message bar on modern devices. Controllers are activated before the primary is
	 * shown, unless a swap is running. Ads are removed under touch exploration or monkey testing
	 * and otherwise attached and resumed.
	 */
	public void onResume()
	{
		resumed = true;

		Context context = getContext();

		if (menuButton != null && AppRestrictions.hasAppRestrictions(context))
		{
			boolean show = AppRestrictions.containsRestrictionValue(context, "r_lights", "k_av");

			if (BaseOverlayView.isModernDevice())
				messageBar.setItemAttached(show, menuButton);
			else if (show)
				menuButton.setVisibility(View.VISIBLE);
			else
				menuButton.setVisibility(View.GONE);
		}

		dispatchLifecycle(1);

		if (!transitionBusy && primaryView != null && !primaryView.isActive())
			primaryView.onShown(true);

		if (AccessibilityCompat.isTouchExplorationEnabled(context) || AndroidUtils.isUserAMonkey())
			releaseAds();
		else
		{
			attachBannerAd();

			if (bannerAd != null)
				bannerAd.resume();
		}
	}

	public final boolean isResumed()
	{
		return resumed;
	}

	/**
	 * Runs once per resume. resumed is cleared before finishIfFocused, so a teardown from there
	 * sees the layout as paused.
	 */
	public final void onPause()
	{
		if (resumed)
		{
			unregisterUserPresent();

			if (!transitionBusy && primaryView != null && primaryView.isActive())
				primaryView.onDeactivate(true);

			dispatchLifecycle(2);

			if (bannerAd != null)
				bannerAd.pause();

			resumed = false;

			if (AndroidUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
				finishIfFocused();
		}
	}

	/**
	 * On Honeycomb and later this is where a pending finish is carried out.
	 */
	public final void onStopActivity()
	{
		if (primary)
			FlurrySession.endSession(getContext());

		if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
			finishIfFocused();
	}

	/**
	 * A null viewFactory means initialize never finished or teardown already ran, so nothing is
	 * done. The release block finishes both views, resets controllers, and frees the menu button,
	 * view database and ads before removing all children.
	 */
	public final void tearDown()
	{
		if (viewFactory == null)
			return;

		currentInstance = null;
		// Bumping the counter makes any value captured earlier by a delayed TimeoutFinishRunnable differ
		// from the current one.
		++sequence;
		finishPending = false;

		if (!tornDown)
		{
			tornDown = true;

			if (primaryView != null)
			{
				ViewDatabase.finishView(primaryView);
				primaryView = null;
			}

			if (secondaryView != null)
			{
				ViewDatabase.finishView(secondaryView);
				secondaryView = null;
			}

			dispatchLifecycle(3);
			// Dropped after reset rather than released through releaseControllers.
			controllers = null;

			if (menuButton != null)
			{
				menuButton.release();
				menuButton = null;
			}

			drawableHelper = null;

			ViewDatabase.release();
			viewFactory = null;

			releaseAds();

			running = false;

			removeAllViews();
		}
	}

	/**
	 * The creation context starts at 4, or 3 for launches from history. Whenever extras exist,
	 * "tf_load_ctx" replaces it, with 4 as the default. A view is always shown because createView
	 * is true. The name-specific work only runs when "tf_load" is present.
	 */
	public final boolean handleIntent(Intent intent)
	{
		Bundle b = intent.getExtras();
		int creationContext = 4;

		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
			creationContext = 3;

		String refName = null;

		if (b != null)
		{
			refName = b.getString("tf_load");

			creationContext = b.getInt("tf_load_ctx", 4);

			if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.ECLAIR)
			{
				// A window attach count of zero means the flags must wait for onAttachedToWindow.
				boolean attached = getWindowAttachCount() != 0;

				if (b.getBoolean("tf_over_ls", false))
					if (attached)
						addShowWhenLocked();
					else
						pendingShowWhenLocked = true;

				if (b.getBoolean("tf_turn_ls", false))
					if (attached)
						addTurnScreenOn();
					else
						pendingTurnScreenOn = true;
			}

			// Context 2 also starts WidgetUpdateRunnable on a new thread.
			if (creationContext == 2)
				new Thread(new WidgetUpdateRunnable(this)).start();
		}

		boolean viewShown = showView(refName, 0, true, creationContext, null, null, intent);

		if (refName != null)
		{
			// Only the primary layer records the finish-on-focus request.
			if (primary)
				finishPending = intent.getBooleanExtra("exsff", false);

			boolean autoHide = intent.getBooleanExtra("__i_", false) && primary;

			if (autoHide)
			{
				currentInstance = this;
				lastIntentTime = System.currentTimeMillis();

				int delay = intent.getIntExtra("tout", 0);
				// Each auto-hide launch takes a new sequence value. Example: sequence 5 becomes 6
				// and the runnable keeps 6, so a later launch or tearDown that makes it 7 leaves
				// that runnable with a stale value.
				++OverlayHostLayout.sequence;

				if (delay > 0)
				{
					boolean vibrate = intent.getBooleanExtra("toutv", false);

					postDelayed(new TimeoutFinishRunnable(this, OverlayHostLayout.sequence, vibrate), delay);
				}
			}

			// The update broadcast carries "la" set to 4 and the loaded name under "rn".
			Intent update = TorchMode.createUpdateIntent();

			update.putExtra("la", 4);
			update.putExtra("rn", refName);

			TorchMode.sendBroadcast(getContext(), update);
		}

		return viewShown;
	}

	/**
	 * Only the primary layer adds the settings item, with id 1. The platform preferences icon is
	 * read by reflection, and any failure leaves the item without an icon.
	 */
	public final boolean onCreateMenu(Menu menu)
	{
		if (primary)
		{
			MenuItem settings = menu.add(0, 1, 0, R.string.set);

			try
			{
				settings.setIcon(android.R.drawable.class.getField("ic_menu_preferences").getInt(null));
			}
			catch (Exception e)
			{
			}

			return true;
		}

		return false;
	}

	/**
	 * Refused while a swap runs or a secondary already exists. With a primary present, it is moved
	 * to secondary first and moved back if the transition fails. Because secondary then equals the
	 * old primary, transitionTo takes the no-fade path and finishSwitch keeps the old view alive.
	 */
	public final boolean showOverlay(BaseOverlayView overlay, int direction)
	{
		boolean opened = false;

		if (!transitionBusy && secondaryView == null)
		{
			if (primaryView == null)
			{
				opened = transitionTo(overlay, direction, 1, null, null);

				if (opened)
					enableMenu();
			}
			else
			{
				secondaryView = primaryView;

				opened = transitionTo(overlay, direction, 1, null, null);

				if (opened)
					enableMenu();
				else
					secondaryView = null;
			}
		}

		return opened;
	}

	/**
	 * Returns true only when the view is swapped in, which requires getStateValue to report 2.
	 * Other state codes show a dialog, remove the entry or restart the process. The same object as
	 * the current primary is ignored and gives false.
	 */
	public final boolean transitionTo(BaseOverlayView overlay, int direction, int creationContext, String targetKey, Object targetTag)
	{
		boolean transitioned = false;

		if (overlay != primaryView)
		{
			// Any attempt to change views cancels auto-hide and a pending finish.
			currentInstance = null;
			finishPending = false;

			// A requested view is finished rather than shown while a switch is in progress, or
			// when it duplicates the current view by name and version code.
			if (transitionBusy)
				ViewDatabase.finishView(overlay);
			else if (primaryView != null && overlay.getViewName().equals(primaryView.getViewName()) && primaryView.getVersionCode() == overlay.getVersionCode())
				ViewDatabase.finishView(overlay);
			else
			{
				int state = overlay.getStateValue(true);

				if (state != 2)
				{
					if (state == 1)
					{
						// State 1 syncs the view with the database. When a secondary exists, the
						// primary also receives onPluginSetting(null, true).
						viewFactory.syncView(overlay);

						if (secondaryView != null)
							if (primaryView != null)
								primaryView.onPluginSetting(null, true);
					}

					String pluginName = null;

					if (state == 3)
						pluginName = overlay.getErrorMessage();

					String refName = overlay.getViewName();
					Drawable drawable = overlay.getBackgroundDrawable();
					Context context = getContext();

					// State 7 pauses and tears down this layout, finishes the activity, starts
					// MainActivity in a new task with the view name, and then kills the current
					// process.
					if (state == 7)
					{
						onPause();
						tearDown();

						((Activity) getContext()).finish();

						Intent intent = new Intent(context, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("tf_load", refName);

						context.startActivity(intent);

						Process.killProcess(Process.myPid());
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);

						if (drawable != null)
							builder.setIcon(drawable);

						// Every dialog built here gets the same cancel listener.
						builder.setOnCancelListener(new DialogCancelListener(this));

						// Codes of 1000 or more are checked before the switch and get a generic
						// dialog with the code formatted into the message.
						if (state >= 1000)
						{
							builder.setTitle(R.string.vm_iet);
							builder.setMessage(context.getString(R.string.vm_iem, state));
							builder.setPositiveButton(android.R.string.ok, createDismissListener());
						}
						else
							switch (state)
							{
								case 1:
									builder.setTitle(R.string.vm_no_t);
									builder.setMessage(R.string.vm_no_m);
									builder.setPositiveButton(android.R.string.ok, createDismissListener());

									break;
								case 3:
									builder.setTitle(R.string.vm_et);

									if (pluginName != null)
										builder.setMessage(pluginName);
									else
										builder.setMessage(R.string.vm_em);

									builder.setPositiveButton(android.R.string.ok, createDismissListener());

									break;
								case 6:
									builder.setTitle(R.string.vm_vt);
									builder.setMessage(R.string.vm_vm);

									builder.setPositiveButton(R.string.vm_vu, new PositiveDialogListener(this));
									builder.setNegativeButton(android.R.string.cancel, createDismissListener());

									break;
								case 5:
									builder.setTitle(R.string.vm_sdt);
									builder.setMessage(R.string.vm_sdm);
									builder.setPositiveButton(android.R.string.ok, createDismissListener());

									break;
								case 4:
									DataEntry de = viewFactory.findEntry(refName);

									// With a stored entry and no restore in progress, both buttons
									// share one listener that gets the name and entry. Otherwise
									// the entry is removed and false is returned without a dialog.
									if (!restoringState && de != null)
									{
										builder.setTitle(R.string.vm_nit);
										builder.setMessage(R.string.vm_nim);

										DialogInterface.OnClickListener listener = new DataEntryDialogListener(this, refName, de);

										builder.setPositiveButton(R.string.vm_nii, listener);
										builder.setNegativeButton(R.string.vm_nir, listener);
									}
									else
									{
										handleRemoval(refName);

										return transitioned;
									}

									break;
							}

						builder.show();
					}
				}
				else
				{
					// fadeIn decides whether releaseControllers also releases surviving
					// controllers. A distinct secondary is cleared: finished when another view is
					// coming in, or announced by title when it is the view returning. With no
					// secondary fadeIn is true. When the secondary equals the primary, as after
					// showOverlay, it is false.
					boolean fadeIn = false;
					transitionBusy = true;

					if (secondaryView != null && secondaryView != primaryView)
					{
						if (secondaryView != overlay)
						{
							ViewDatabase.finishView(secondaryView);

							fadeIn = true;
						}
						else
						{
							String announcement = overlay.getTitle();

							if (announcement != null)
								AccessibilityCompat.announceText(this, announcement);
						}

						secondaryView = null;
					}
					else
						fadeIn = secondaryView == null || secondaryView != primaryView;

					if (replaceSecondary)
					{
						// A secondary replaced by handleRemoval forces the fade-in path once.
						replaceSecondary = false;

						fadeIn = true;
					}

					if (primaryView != null && primaryView.isActive())
						primaryView.onDeactivate(false);

					BaseOverlayView prevOverlay = primaryView;
					primaryView = overlay;

					viewFactory.syncView(overlay);

					// During this window, controller lookups made by the incoming view's onStop
					// can raise priorities through updateControllerClass.
					notifying = true;
					overlay.onStop();
					notifying = false;

					// Runs after onStop so controllers the new view asked for survive the
					// decrement. Example: priority 1 raised to 2 by a lookup with a new class ends
					// at 1 and stays, while an untouched controller at 1 drops to 0 and is
					// removed.
					releaseControllers(fadeIn);

					switchView(contentLayer, overlay, prevOverlay, direction, creationContext, targetKey, targetTag);

					transitioned = true;
				}
			}
		}

		return transitioned;
	}

	/**
	 * Uses context 1 and no intent. Because createView is false, an unknown name returns false
	 * instead of loading the startup view.
	 */
	public final boolean transitionToRef(String viewName, int direction, String targetKey, Object targetTag)
	{
		return showView(viewName, direction, false, 1, targetKey, targetTag, null);
	}

	/**
	 * Acts only on Jelly Bean and later while the keyguard is locked. It clears the
	 * dismiss-keyguard and show-when-locked flags, drops any user-present receiver and posts the
	 * intent for later, returning true. In every other case it returns false.
	 */
	public final boolean handleLaunchIntent(final Intent intent)
	{
		boolean handled = false;

		if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN && isKeyguardLocked())
		{
			getActivityWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

			unregisterUserPresent();

			post(new DeferredIntentRunnable(this, intent));

			handled = true;
		}

		return handled;
	}

	/**
	 * With a secondary, an animated request unchecks the menu and posts ShowSecondaryRunnable,
	 * while a plain request transitions at once with direction 2. Without a secondary, it checks
	 * the menu and posts ShowLightSourcesRunnable. The posted cases rely on menuButton existing.
	 */
	public final void showSecondary(boolean animate)
	{
		// A switch or a posted show still running blocks new requests; clearTransitioning clears
		// transitioning.
		if (transitionBusy || transitioning)
			return;

		if (secondaryView != null)
			if (animate)
			{
				disableMenu();

				transitioning = true;

				menuButton.post(new ShowSecondaryRunnable(this));
			}
			else
				transitionTo(secondaryView, 2, 1, null, null);
		else
		{
			enableMenu();

			transitioning = true;

			menuButton.post(new ShowLightSourcesRunnable(this));
		}
	}

	public final void showSecondaryButton(boolean show)
	{
		// The two visibility tests together mean the button animates only when its visibility must
		// change. Example: INVISIBLE with show true slides it in, while VISIBLE with show true
		// does nothing.
		if (secondaryButton != null && (secondaryButton.getVisibility() != View.VISIBLE || !show) && (secondaryButton.getVisibility() == View.VISIBLE || show))
			getCompat().animateSlideX(drawableHelper, secondaryButton, show);
	}
	
	/**
	 * The primary is saved under "__ksr_"/"__ksb_" and the secondary under "__ksbr_"/"__ksbb_".
	 * restoreState reads the secondary pair first.
	 */
	public final void saveState(Bundle state)
	{
		if (primaryView != null)
		{
			state.putString("__ksr_", primaryView.getViewName());

			Bundle overlayState = new Bundle();

			primaryView.onSaveState(overlayState);

			state.putBundle("__ksb_", overlayState);
		}

		if (secondaryView != null)
		{
			state.putString("__ksbr_", secondaryView.getViewName());

			Bundle overlayState = new Bundle();

			secondaryView.onSaveState(overlayState);

			state.putBundle("__ksbb_", overlayState);
		}
	}

	public final void hideMenuButton(boolean instant)
	{
		if (menuButton != null)
		{
			if (instant)
				menuButton.setVisibility(View.INVISIBLE);
			else
				menuButton.hide();
		}
	}

	public final boolean hasSettingsMenu()
	{
		return primary && primaryView != null && primaryView.supportsSettings();
	}

	/**
	 * Always returns true, even when there is no primary view.
	 */
	public final boolean toggleSettingsPanel()
	{
		if (primaryView != null)
		{
			if (primaryView.isPanelShown())
				primaryView.hidePanel();
			else
				primaryView.showPanel();
		}

		return true;
	}

	public final void pauseBanner()
	{
		if (bannerAd != null)
			bannerAd.stop();
	}

	/**
	 * Returns false when no interstitial manager exists.
	 */
	public final boolean showInterstitialIfReady()
	{
		return interstitialAd != null ? interstitialAd.showIfReady() : false;
	}
	
	protected final InterstitialManager getInterstitial()
	{
		return interstitialAd;
	}

	/**
	 * Makes the button visible first if needed; show() runs in both cases.
	 */
	public final void showMenuButton()
	{
		if (menuButton != null)
			if (menuButton.getVisibility() != View.VISIBLE)
			{
				menuButton.setVisibility(View.VISIBLE);
				menuButton.show();
			}
			else
				menuButton.show();
	}
	
	/**
	 * Screen metrics are set up before isRestricted is used. drawableHelper is created before the
	 * buttons, and viewFactory is assigned last. When restricted, only the primary layer applies
	 * the stored orientation setting; otherwise portrait is forced unless a hardware keyboard is
	 * open.
	 */
	public void initialize()
	{
		Activity activity = (Activity) getContext();

		BaseOverlayView.startNotificationService(activity);

		ScreenMetrics.init(activity);

		Window window = activity.getWindow();
		Context context = getContext();

		// A transparent window background with an RGBA_8888 format lets the layers draw over
		// whatever is behind the window.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setFormat(PixelFormat.RGBA_8888);

		// Dithering is requested through reflection on very old platforms
		if (AndroidUtils.getSdkVersion() < Build.VERSION_CODES.ECLAIR)
			try
			{
				Field f = WindowManager.LayoutParams.class.getField("FLAG_DITHER");
				activity.getWindow().addFlags(f.getInt(null));
			}
			catch (Exception e)
			{
			}

		// drawableHelper must exist before the buttons below and before showSecondaryButton or
		// confirmExit use it.
		drawableHelper = DensityFactory.createForDisplay(activity);

		if (isRestricted())
		{
			if (primary)
			{
				int orientation = BaseOverlayView.getOrientationSetting(activity);

				if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
					activity.setRequestedOrientation(orientation);
			}
		}
		else if (!isHardKeyboardOpen(activity.getResources().getConfiguration()))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Small frame that blocks focus for its descendants on pre-Honeycomb
		// devices
		if (AndroidUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
		{
			compatFrame = new FrameLayout(context);

			compatFrame.setLayoutParams(new RelativeLayout.LayoutParams(10, 10));
			compatFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			AccessibilityCompat.setImportantForAccessibility(compatFrame, View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			addView(compatFrame);
		}

		// Added before the message bar, overlay container and banner, so those children draw above
		// the content.
		contentLayer = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		contentLayer.setLayoutParams(params);

		addView(contentLayer);

		// Seeds the landscape flag; the changed result is not needed here.
		updateOrientation(activity.getResources().getConfiguration());

		if (primary)
		{
			// The action bar height sets the size of both buttons and the height of the message
			// bar.
			int dim = getCompat().getActionBarHeight(activity);

			menuButton = new WhiteButton(activity, drawableHelper, getCompat(), dim);
			params = new RelativeLayout.LayoutParams(menuButton.getBackgroundWidth(), menuButton.getBackgroundHeight());
			menuButton.setLayoutParams(params);
			menuButton.setOnClickListener(new MenuButtonClickListener(this));

			// The lookup runs once per process, and a failure leaves delegateConstructor null for
			// all later instances.
			if (!constructorChecked)
			{
				constructorChecked = true;

				if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
					try
					{
						Class compat = Class.forName("com.evmeRen.superlight.ui.ChildAccessibilityDelegate");
						delegateConstructor = compat.getConstructor();
					}
					catch (Exception e)
					{
					}
			}

			if (delegateConstructor != null)
				try
				{
					AccessibilityCompat.setAccessibilityDelegate(this, delegateConstructor.newInstance());
					AccessibilityCompat.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
				catch (Exception e)
				{
				}

			// On modern devices the menu and secondary buttons live in the message bar, and the
			// overlay container sits 0.1 above the bar's elevation. Otherwise the menu button is
			// pinned to the top end with a scaled 10 or 5 pixel margin.
			if (BaseOverlayView.isModernDevice())
			{
				float f = getCompat().getElevation();

				messageBar = new MessageBar(activity, getCompat(), drawableHelper, f);
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dim);
				messageBar.setLayoutParams(params);

				addView(messageBar);
				messageBar.addItem(menuButton);

				secondaryButton = new SettingsTintButton(activity, drawableHelper, compatHelper, dim);
				params = new RelativeLayout.LayoutParams(secondaryButton.getBackgroundWidth(), secondaryButton.getBackgroundHeight());
				secondaryButton.setLayoutParams(params);
				secondaryButton.setOnClickListener(new SecondaryButtonClickListener(this));
				secondaryButton.setVisibility(INVISIBLE);

				messageBar.addItem(secondaryButton);

				overlayContainer = new RelativeLayout(activity);
				overlayContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				overlayContainer.setVisibility(GONE);
				DrawableHelper.setViewElevation(overlayContainer, f + 0.1f);

				addView(overlayContainer);
			}
			else
			{
				params.addRule(ViewCompat.ALIGN_PARENT_END);
				params.topMargin = drawableHelper.scalePixels(ScreenMetrics.isLargeScreen() ? 10 : 5);

				// The end margin reuses the top margin value.
				ViewCompat.setMarginEndCompat(params, params.topMargin);

				addView(menuButton);
			}
		}

		// The type 3 controller, whose events onStateChanged interprets, and the MoreAppsMode
		// controller get priority 0, so releaseControllers never removes them. getController(2,
		// null) runs outside the notifying window, so it creates and registers the type 2
		// controller without touching its priority.
		LightMode controller = LightMode.create(3, activity, primary);
		controller.priority = 0;

		registerController(controller);
		getController(2, null);

		context = getContext();

		// When the torch light mode is 2, the flash and power modes are each tested against 2.
		// Otherwise all three flags are false. The second argument is 0 for the primary layer and
		// 1 otherwise.
		boolean torchReady = TorchMode.getLightMode(context) == 2;

		if (torchReady)
		{
			torchReady = TorchMode.getFlashMode(context) == 2;
			boolean dataAction = TorchMode.getPowerMode(context) == 2;

			controller = new MoreAppsMode(context, primary ? 0 : 1, true, torchReady, dataAction);
		}
		else
			controller = new MoreAppsMode(context, primary ? 0 : 1, false, false, false);

		controller.priority = 0;
		registerController(controller);

		// Skipped under touch exploration; onResume checks this again.
		if (!AccessibilityCompat.isTouchExplorationEnabled(activity))
			attachBannerAd();

		// Assigned last, which marks initialization as complete for tearDown's early return.
		viewFactory = ViewDatabase.getInstance(activity);
		viewFactory.sync(this);
	}
}
