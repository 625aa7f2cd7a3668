/*
 * An abstract full-screen RelativeLayout that serves as the base for each screen placed in an
 * OverlayHostLayout, holding a reference to the host and delegating to it for buttons, the message
 * bar, banners and view transitions. It manages four groups of state. The first is a settings
 * panel: showPanel builds it, a posted reveal task shows it, hidePanel animates it out and
 * removePanel tears it down. The second is an auto-hide countdown for the host controls, run
 * through handler message 1. The third is a paused or pending banner timeout. The fourth is an
 * optional overlay layer. initLayout must run before any timer call because it creates the
 * handler, and onDetach undoes initLayout so it can run again. Most layout and control choices
 * split on whether the SDK is at least 21.
 */
package com.evmeRen.superlight.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmeRen.helper.AccessibilityCompat;
import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.AppRestrictions;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.MessageCallback;
import com.evmeRen.helper.PrefsHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.helper.VibratorHelper;
import com.evmeRen.helper.ViewCompat;
import com.evmeRen.helper.WeakHandler;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.share.ShareDialog;
import com.evmeRen.store.StoreLauncher;
import com.evmeRen.superlight.AdConfig;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.LightMode;
import com.evmeRen.superlight.compat.MessageBar;
import com.evmeRen.superlight.misc.ColorChoice;
import com.evmeRen.superlight.misc.RoundedRectDrawable;
import com.evmeRen.superlight.misc.StrobeController;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.ui.buttons.ButtonBase;
import com.evmeRen.superlight.ui.buttons.SettingsButton;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Subclasses opt in through overridable hooks such as supportsSettings, onCreateSettings,
 * checkAvailability, getTitleResId and onContainerAdded. The package-level static methods below
 * let helper listener and task classes reach private members.
 */
@SuppressLint("CommitPrefEdits")
public abstract class BaseOverlayView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Fixed once at class load. Every modern/legacy branch in this class reads this flag, not a
     * fresh SDK check.
     */
    private static final boolean isModernApi = AndroidUtils.getSdkVersion() >= 21;
    /**
     * The key differs by API level, so a value saved under one key is not seen by code running on
     * the other level.
     */
    static final String ledNotPrefKey = isModernApi ? "settings_led_not_new" : "settings_led_not";
    private static Constructor accessibilityConstructor;
    private static Constructor containerConstructor;
    /**
     * Set before the reflective lookup runs, so the lookup is tried at most once per process even
     * when the class is absent; the constructor field then stays null.
     */
    private static boolean accessibilityChecked;
    private static boolean containerChecked;
    private static int savedOrientation = -1;
    /**
     * True from the moment a panel starts opening until clearBusy or removePanel. While set,
     * onButtonState and hidePanel ignore toggles.
     */
    boolean busy;
    private String pluginKey;
    private Object customTag;
    /**
     * Tri-state cache for isFirstRun: -1 not read yet, 1 first run, 0 not first run.
     */
    private int firstRunState = -1;
    /**
     * Cached result of checkAvailability; -1 means not looked up yet.
     */
    private int availability = -1;
    private boolean initialized = false;
    private boolean active = false;
    private boolean wideScreen;
    private boolean wideLayout;
    private boolean titleDisabled = false;
    private boolean secondaryButtonAllowed = true;
    boolean overlayVisible = true;
    /**
     * shown means the panel is logically open and its button checked. revealing means the reveal
     * task has not yet run. hiding means the hide animation is in progress.
     */
    private boolean shown, revealing, hiding;
    /**
     * Together with pendingTimeout, this is the banner state: markPending sets pendingShow and
     * clears the timeout, and scheduleTimer clears pendingShow and sets the timeout.
     */
    private boolean pendingShow;
    private DrawableHelper sizer;
    protected OverlayHostLayout host;
    private MessageCallback messageCallback;
    private WeakHandler handler;
    SettingsView settingsView;
    private View touchBlocker;
    protected int viewWidth, viewHeight;
    /**
     * Either 6000 or 0, as written by scheduleTimer, and passed to the host's startBanner.
     */
    private int pendingTimeout;
    private boolean needsEntryAnim;
    AlertDialog dialog;
    Button shareButton;
    private boolean overlayLayerShown;
    /**
     * True while a small-screen panel has suspended the banner state. savedTimeout and
     * savedPending hold the values to bring back when it is cleared.
     */
    private boolean panelVisible;
    private int savedTimeout;
    /**
     * Auto-hide countdown state. timerIdle is true when no countdown is armed; timerDelay is the
     * last delay in ms, and 0 while idle.
     */
    private boolean timerIdle;
    private int timerDelay;
    private boolean savedPending;
    /**
     * Exit flag of the armed countdown. It travels as arg1 of message 1 and reaches hideControls.
     */
    private boolean timerExit;
    /**
     * Auto-hide delay saved by showPanel while the panel is open; removePanel re-arms the
     * countdown with it.
     */
    private int pendingTimer;
    /**
     * Counts dismiss requests made while a panel is closing. A nonzero value makes tryDismissPanel
     * skip the panel and act on the overlay instead.
     */
    private int pendingCount;
    Button shareSubButton;
    RelativeLayout panelLayout;
    private RelativeLayout overlayLayout;
    private int layoutMode;
    SettingsButton sideButton;
    RelativeLayout containerLayout;

    /**
     * The host must be non-null because the context is taken from it. onDetach later sets host to
     * null.
     */
    public BaseOverlayView(OverlayHostLayout oHost) {
        super(oHost.getContext());
        host = oHost;
    }

    /**
     * Compares Build.MODEL against three fixed model strings. A match counts as a small screen in
     * isSmallScreen and gets the fixed panel width in updatePanelLayout.
     */
    public static boolean isSpecialDevice() {
        return Build.MODEL.equals("SM-V700") || Build.MODEL.equals("TrueSmart")
                || Build.MODEL.equals("XS-3");
    }

    /**
     * Chooses one of four scaled margins. For example, a large screen with the side-button offset
     * gives scalePixels(60), and a small screen without it gives scalePixels(5).
     */
    private static int computeMargin(DrawableHelper sizer, boolean largeScreen, boolean sideButton) {
        return sizer.scalePixels(sideButton ? (largeScreen ? 60 : 55) : (largeScreen ? 10 : 5));
    }

    /**
     * Resolves the service class by name at runtime. If the class cannot be loaded, the exception
     * is swallowed and null is returned.
     */
    private static Intent createNotificationIntent(Context context) {
        Intent intent = null;
        try {
            intent = new Intent(context,
                    Class.forName("com.evmeRen.superlight.notification.CuttingEdgeNotificationService"));
        } catch (Exception ignored) {
        }
        return intent;
    }

    public static View createGradientLine(Context context, int[] GRADIENT_COLORS, int MARGIN) {
        // The default colors start and end fully transparent, so the one-pixel rule fades out
        // toward both inset ends.
        if (GRADIENT_COLORS == null) GRADIENT_COLORS = new int[]{0, 0xFF00638C, 0xFF00638C, 0xFF00638C, 0};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, GRADIENT_COLORS);
        View horizontalRule = new View(context);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineParams.rightMargin = MARGIN;
        lineParams.leftMargin = MARGIN;
        horizontalRule.setLayoutParams(lineParams);
        DrawableHelper.setViewBackground(horizontalRule, gradient);
        return horizontalRule;
    }

    /**
     * On SDK 9 and up this builds a vertical translate: startY and endY are fractions of the
     * parent height. Below 9 it builds an alpha animation that runs from endY to startY. For
     * example, (1, 0) slides in from one parent height below, or fades in from 0 to 1. Durations:
     * SDK 11+ gives 600 ms slow or 400 ms fast; SDK 9–10 gives 600 or 500; older gives 300.
     */
    private static Animation createFadeAnimation(float startY, float endY, boolean slow) {
        Animation anim;
        if (AndroidUtils.getSdkVersion() >= 9) {
            anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, startY, Animation.RELATIVE_TO_PARENT, endY);
        } else {
            anim = new AlphaAnimation(endY, startY);
        }
        int sdk = AndroidUtils.getSdkVersion();
        anim.setDuration(sdk >= 11 ? (slow ? 600 : 400) : sdk >= 9 ? (slow ? 600 : 500) : 300);
        return anim;
    }

    /**
     * Reads the sizer field directly. Both callers reach it only after getLayoutHelper has filled
     * that field.
     */
    private Button createMenuButton(Context context, Drawable iconDrawable, String label, String url,
                                    int margin, int alignBelow) {
        int iconSize = ScreenMetrics.dpToPixels(48);
        Button btn = new Button(context);
        ViewCompat.setTextAlignmentStart(btn);
        // The height fits a 48 dp icon plus margin above and below. For example, a 7 dp margin
        // gives 48 + 14 dp in pixels.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, iconSize + margin * 2);
        // A positive alignBelow is a sibling view id. The new button is placed under it with a top
        // gap of margin; 0 keeps the button at the top.
        if (alignBelow > 0) {
            layout.addRule(RelativeLayout.BELOW, alignBelow);
            layout.topMargin = margin;
        }
        btn.setLayoutParams(layout);
        iconDrawable.setBounds(0, 0, iconSize, iconSize);
        btn.setCompoundDrawablePadding(margin);
        ViewCompat.setCompoundDrawablesStartEnd(btn, iconDrawable, null);
        btn.setText(label);
        btn.setTextColor(0xFFCCCCCC);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        btn.setGravity(Gravity.CENTER_VERTICAL);
        btn.setHorizontalFadingEdgeEnabled(true);
        btn.setSingleLine();
        btn.setFocusable(true);
        DrawableHelper.setViewBackgroundWithPadding(btn, sizer.getDrawableAutoDensity(R.drawable.list_bg), margin);
        btn.setOnClickListener(new LinkClickListener(this, label, url));
        return btn;
    }

    /**
     * Called from populateSettings on API 21+ and from addLedSettings below 21, so each API level
     * shows this switch in only one of the two sections. Its initial state is isLedNotEnabled.
     */
    private void addSnSetting(Context context, SharedPreferences prefs, SettingsView settingsView) {
        settingsView.addSwitchItem(context.getString(R.string.set_sn), context.getString(R.string.set_sn_sb),
                new ServiceSwitchListener(this, prefs, context), false, isLedNotEnabled(context));
    }

    /**
     * The broadcast is limited to the given package. On API 12+ FLAG_INCLUDE_STOPPED_PACKAGES lets
     * it reach a package that is in the stopped state.
     */
    public static void sendPluginUpdate(Context context, String packageName, boolean isSettings) {
        Intent intent = new Intent("com.evmeRen.superlight.PLUGIN_UPDATE");
        AndroidUtils.setIntentPackage(intent, packageName);
        intent.putExtra("ip", packageName);
        intent.putExtra("act", "update_c");
        intent.putExtra("cmp_en", isSettings);
        if (AndroidUtils.getSdkVersion() >= 12) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        context.sendBroadcast(intent);
    }

    private void onButtonState(ButtonBase button) {
        // While the button is hidden by auto-hide, a tap only brings the controls back and
        // restarts the countdown; it does not toggle the panel.
        if (!button.isShowing()) {
            resetTimer();
        } else if (!hiding && !busy) {
            if (shown) {
                hidePanel();
            } else {
                busy = true;
                button.setChecked(true);
                shown = true;
                post(new SettingsRefreshTask(this));
            }
        }
    }

    // Entry points for the listener and task classes of this package.
    static void refreshState(BaseOverlayView view) {
        view.updateHostControls();
    }

    static void handleTimerMessage(BaseOverlayView view, Message message) {
        // Only message 1, the auto-hide countdown, is handled. arg1 == 1 carries the exit flag
        // that setTimer encoded.
        switch (message.what) {
            case 1:
                view.hideControls(message.arg1 == 1);
                break;
            default:
                break;
        }
    }

    static void finishOverlayRemoval(BaseOverlayView view, RelativeLayout layout) {
        view.removeOverlayLayer(layout, false);
    }

    static void toggleSettings(BaseOverlayView view, ButtonBase button) {
        view.onButtonState(button);
    }

    static void animatePanelIn(BaseOverlayView view, Runnable onEnd) {
        view.transitionPanel(true, onEnd);
    }

    static void showShareDialog(BaseOverlayView view, String title, String url) {
        // Any earlier share dialog is dismissed first, so the dialog field only ever refers to the
        // latest one.
        view.dismissShareDialog();
        Context context = view.getContext();
        view.dialog = ShareDialog.show(context, new int[]{1, 2, 3, 4, 5}, title, url,
                "tinyflashlight,android,app,torch",
                view.getLayoutHelper().getDrawable(R.drawable.share_icon),
                context.getString(R.string.set_sha));
    }

    private void transitionPanel(boolean show, Runnable onEnd) {
        // Delegates the slide to the host's compat helper. panelLayout must be non-null when this
        // runs.
        host.getCompat().animateVerticalSlide(show, panelLayout, onEnd, getLayoutHelper());
    }

    public static int getNotificationIcon() {
        // For example, SDK 10 falls below 11 but meets 9, so it gets the gingerbread icon.
        int sdk = AndroidUtils.getSdkVersion();
        return sdk >= 11 ? R.drawable.notification_honeycomb
                : sdk >= 9 ? R.drawable.notification_gingerbread
                : R.drawable.notification;
    }

    static Animation createPanelShowAnimation() {
        // Slides the panel up from one parent height below, with the slow duration; below SDK 9 it
        // fades in instead.
        return createFadeAnimation(1.0F, 0.0F, true);
    }

    private void setPanelVisibleAnimation() {
        // Animates the overlay layer in. showOverlayLayer left the layer invisible until this
        // runs.
        host.getCompat().animateDropIn(getLayoutHelper(), overlayLayout, true, null);
    }

    public static View createTouchShield(Context context) {
        // Returns null below SDK 11, so callers must handle a missing shield.
        if (AndroidUtils.getSdkVersion() < 11) return null;
        View blocker = new View(context);
        blocker.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Disabled but clickable: it takes taps so they do not reach views below it. The value 2
        // matches View.IMPORTANT_FOR_ACCESSIBILITY_NO, which keeps it out of accessibility.
        blocker.setEnabled(false);
        blocker.setClickable(true);
        AccessibilityCompat.setImportantForAccessibility(blocker, 2);
        return blocker;
    }

    private void removeOverlayLayer(RelativeLayout container, boolean instant) {
        // The subclass hook runs while the layer is still attached. Focus is then given back to
        // the container, which must exist, and the secondary button is allowed again.
        onLayoutRemoving(container, instant);
        removeView(container);
        getContainer(false).setDescendantFocusability(RelativeLayout.FOCUS_BEFORE_DESCENDANTS);
        setOverlayLayerRemoved(true);
        setSecondaryButtonAllowed(true);
    }

    static void animateOverlayIn(BaseOverlayView view) {
        view.setPanelVisibleAnimation();
    }

    private void scheduleTimer(boolean enabled, boolean immediate) {
        // Does nothing while a small-screen panel has suspended the banner state; restoreTimer
        // replays the call later. When immediate is true, the existing timeout is kept and the
        // banner only restarts.
        boolean differentHost = !isCurrentHost();
        if (!panelVisible) {
            pendingShow = false;
            // For example, setTimerEnabled(true) sets pendingTimeout to 6000 and starts the banner
            // with 6000, but only when this view is not the host's secondary view.
            if (!immediate) pendingTimeout = enabled ? 6000 : 0;
            if (differentHost) getHost().startBanner(pendingTimeout);
        }
    }

    /**
     * Appends the global section after any subclass items from onCreateSettings. Reads the sizer
     * field, which showPanel has already filled.
     */
    private void populateSettings(SettingsView settingsView) {
        Context ctx = getContext();
        settingsView.addTextItem(ctx.getString(R.string.set_glob));
        SharedPreferences prefs = PrefsHelper.getNamedPreferences(ctx, "");

        if (isModernApi) addSnSetting(ctx, prefs, settingsView);

        settingsView.addSwitchItem(ctx.getString(R.string.set_ask), null,
                new AskExitSwitchListener(this, prefs), false, askOnExit(ctx));
        settingsView.addSwitchItem(ctx.getString(R.string.set_pi),
                ctx.getString(R.string.set_said), new PluginIconsSwitchListener(this, prefs, ctx),
                true, showPluginIcons(ctx));

        OverlayHostLayout oHost = getHost();
        // The orientation spinner is offered only when the host reports restricted mode. The item
        // values -1, 1 and 0 match ActivityInfo's unspecified, portrait and landscape constants.
        if (OverlayHostLayout.isRestricted()) {
            int savedOrient = getOrientationSetting(ctx);
            ArrayAdapter<ColorChoice> adapter = new ArrayAdapter<ColorChoice>(ctx,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.add(new ColorChoice(-1, ctx.getString(R.string.set_or_a)));
            adapter.add(new ColorChoice(1, ctx.getString(R.string.set_or_p)));
            adapter.add(new ColorChoice(0, ctx.getString(R.string.set_or_l)));
            // The reverse orientations are read by reflection. If a field is missing, both reverse
            // entries are skipped, and if only the second fails, just that one is skipped.
            try {
                Field field = ActivityInfo.class.getField("SCREEN_ORIENTATION_REVERSE_PORTRAIT");
                adapter.add(new ColorChoice(field.getInt(null), ctx.getString(R.string.set_or_pr)));
                field = ActivityInfo.class.getField("SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
                adapter.add(new ColorChoice(field.getInt(null), ctx.getString(R.string.set_or_lr)));
            } catch (Exception ignored) {
            }
            // If no item matches the saved value, index 0 (the first entry) stays selected. With
            // duplicate values the last match wins.
            int selectedIdx = 0;
            int itemCount = adapter.getCount();
            for (int k = 0; k < itemCount; ++k) {
                if (savedOrient == adapter.getItem(k).color) selectedIdx = k;
            }
            settingsView.addSpinnerItem(ctx.getString(R.string.set_or), null, adapter,
                    new OrientationSelectListener(this, prefs), selectedIdx,
                    getLayoutHelper().scalePixels(150));
        }
        // The share item needs a detail URL from the store launcher; the privacy button below
        // needs an activity that can open the view intent.
        if (oHost.getStoreLauncher().defaultDetailUrl() != null) {
            settingsView.addIconItem(ctx.getString(R.string.set_sha), null,
                    sizer.getDrawable(R.drawable.share_icon), new SettingsActionClickListener(this));
        }
        if (AndroidUtils.hasActivityHandler(ctx, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://app-maker.example/privacypolicy.html")))) {
            settingsView.addButtonItem(ctx.getString(R.string.set_pri),
                    ctx.getString(R.string.set_pri_v), null,
                    new PrivacyPolicyClickListener(this));
        }
    }

    public static boolean showPluginIcons(Context context) {
        // Missing preference defaults: plugin icons on, ask-on-exit off, keep-screen-on on,
        // orientation -1, tutorial not shown.
        return PrefsHelper.getNamedPreferences(context, "").getBoolean("settings_picons", true);
    }

    public static boolean askOnExit(Context context) {
        return PrefsHelper.getNamedPreferences(context, "").getBoolean("settings_ask_exit", false);
    }

    private void setOverlayLayerRemoved(boolean removed) {
        // Stores the inverse of the argument, so overlayLayerShown is true while a layer exists.
        overlayLayerShown = !removed;
    }

    public static boolean isLedNotEnabled(Context context) {
        // When nothing is stored, the default is true on API 21+. Below 21 it is true only when
        // accessibility is not enabled.
        return PrefsHelper.getNamedPreferences(context, "")
                .getBoolean(ledNotPrefKey, isModernApi || !AccessibilityCompat.isAccessibilityEnabled(context));
    }

    private boolean isCurrentHost() {
        OverlayHostLayout oHost = getHost();
        return oHost.getSecondaryView() != null && oHost.getSecondaryView() == this;
    }

    public static boolean keepScreenOn(Context context) {
        return PrefsHelper.getNamedPreferences(context, "").getBoolean("settings_ks", true);
    }

    static boolean clearBusy(BaseOverlayView view) {
        // Always returns false in addition to clearing busy.
        view.busy = false;
        return false;
    }

    public static int getOrientationSetting(Context context) {
        return PrefsHelper.getNamedPreferences(context, "").getInt("settings_screen_orientation", -1);
    }

    /**
     * On API 16+ tries to build an accessibility-aware container through a cached reflective
     * constructor. If the class is missing or construction throws, it falls back to a plain
     * RelativeLayout.
     */
    private RelativeLayout createContainer() {
        if (!containerChecked) {
            containerChecked = true;
            if (AndroidUtils.getSdkVersion() >= 16) {
                try {
                    final Class<?> cls = Class.forName("com.evmeRen.superlight.views.accessibility.BaseViewContainerAccessibility");
                    containerConstructor = cls.getConstructor(Context.class, BaseOverlayView.class);
                } catch (Exception ignored) {
                }
            }
        }
        if (containerConstructor != null) {
            try {
                return (RelativeLayout) containerConstructor.newInstance(getContext(), BaseOverlayView.this);
            } catch (Exception ignored) {
            }
        }
        return new RelativeLayout(getContext());
    }

    private void updateHostControls() {
        // The secondary button is shown only when both this view and setSecondaryButtonAllowed
        // permit it. On API 21+ the button's checked state follows shown, and the message bar
        // shows the title unless it is disabled or null.
        OverlayHostLayout hostView = getHost();
        hostView.showSecondaryButton(secondaryButtonAllowed && supportsSettings());
        if (isModernApi) {
            if (getPanelButtons() != null) getPanelButtons().setChecked(shown);
            if (hostView.getMessageBar() != null) {
                String title = getTitle();
                if (titleDisabled || title == null) {
                    hostView.getMessageBar().hideMessage();
                } else {
                    hostView.getMessageBar().showMessage(title);
                }
            }
        }
    }

    static void releasePanelLayers(BaseOverlayView view) {
        view.endPanelReveal();
    }

    protected static boolean isTutorialShown(Context context) {
        return PrefsHelper.getNamedPreferences(context, "").getBoolean("l_glntut", false);
    }

    private void endPanelReveal() {
        // Runs once per reveal. It moves hardware-layer rendering from the panel frame to the
        // settings list. It is called from onShown and from the reveal path.
        if (revealing) {
            revealing = false;
            if (panelLayout != null) {
                DrawableHelper.disableHardwareLayer(panelLayout);
                DrawableHelper.enableHardwareLayer(settingsView);
            }
        }
    }

    public static void startNotificationService(Context ctx) {
        // All three conditions are needed: API 21+, the LED setting on, and the tutorial already
        // shown.
        if (isModernApi && isLedNotEnabled(ctx) && isTutorialShown(ctx)) {
            ctx.startService(createNotificationIntent(ctx));
        }
    }

    static Intent getNotificationServiceIntent(Context context) {
        return createNotificationIntent(context);
    }

    /**
     * Reapplies panel size and banner handling. It is called when the panel is built and when
     * wideScreen changes; it uses the sizer field and settingsView, both non-null whenever
     * panelLayout is.
     */
    private void updatePanelLayout() {
        if (panelLayout != null) {
            // Tablet-like cases get a fixed scaled width of 372. Others fill the width with a
            // scaled 10 margin on each side.
            boolean isTablet = wideScreen || isSpecialDevice() || ScreenMetrics.isTablet();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    isTablet ? sizer.scalePixels(372) : LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            if (!isTablet) {
                params.leftMargin = params.rightMargin = sizer.scalePixels(10);
            } else if (wideScreen && wideLayout) {
                params.addRule(ViewCompat.ALIGN_PARENT_END);
                if (isModernApi) {
                    ViewCompat.setMarginEndCompat(params, ScreenMetrics.dpToPixels(65));
                } else {
                    ViewCompat.setMarginEndCompat(params, sizer.scalePixels(70));
                }
            } else {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }

            // On the first small-screen layout this saves the banner state and pauses it through
            // markPending; a later non-small layout restores it through restoreTimer.
            if (isSmallScreen(true)) {
                if (isModernApi) {
                    params.topMargin = getFooterHeight();
                } else {
                    params.bottomMargin = sizer.scalePixels(10);
                    if (isTablet) params.topMargin = params.bottomMargin;
                }
                setPanelBottomPadding(false);
                if (!panelVisible) {
                    panelVisible = true;
                    savedTimeout = pendingTimeout;
                    savedPending = pendingShow;
                    markPending();
                }
            } else {
                if (isModernApi) {
                    params.topMargin = getFooterHeight();
                } else {
                    params.bottomMargin = sizer.scalePixels(65);
                }
                setPanelBottomPadding(true);
                restoreTimer();
            }
            // Below API 21 a top margin still at 0 gets a default. For example, a normal small
            // phone gets bottomMargin 10 and topMargin 59 after scaling, or 63 on a large screen.
            if (!isModernApi && params.topMargin == 0)
                params.topMargin = sizer.scalePixels(ScreenMetrics.isLargeScreen() ? 63 : 59);
            panelLayout.setLayoutParams(params);
            settingsView.resetMeasurePasses();
        }
    }

    static void dismissPanel(BaseOverlayView view) {
        view.removePanel();
    }

    private void restoreTimer() {
        // panelVisible is cleared first so that scheduleTimer's guard passes. For example,
        // savedTimeout 6000 with savedPending false becomes scheduleTimer(true, false), which sets
        // the timeout back to 6000.
        if (panelVisible) {
            panelVisible = false;
            if (!savedPending) scheduleTimer(savedTimeout > 0, false);
        }
    }

    static void showShareChooser(BaseOverlayView view) {
        view.dismissShareDialog();
        Context context = view.getContext();
        DrawableHelper helper = view.getLayoutHelper();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(helper.getDrawable(R.drawable.share_icon));
        builder.setTitle(R.string.set_sha);
        RelativeLayout layout = new RelativeLayout(context);
        int padding = ScreenMetrics.dpToPixels(7);
        layout.setPadding(padding, padding, padding, padding);
        // The first button opens the app's own store page from the default detail URL.
        view.shareButton = view.createMenuButton(context, view.getLayoutHelper().getDrawable(R.drawable.ic_launcher),
                "Tiny Flashlight", view.host.getStoreLauncher().defaultDetailUrl(), padding, 0);
        // A fixed id is needed because the second button uses RelativeLayout.BELOW against it, and
        // createMenuButton only adds that rule for a positive id.
        view.shareButton.setId(998877661);
        layout.addView(view.shareButton);
        String extraUrl = view.getExtraKey();
        // The second entry appears only when the subclass supplies an extra URL. It uses the
        // view's own drawable and title.
        if (extraUrl != null) {
            view.shareSubButton = view.createMenuButton(context, view.getBackgroundDrawable(), view.getTitle(),
                    extraUrl, padding, view.shareButton.getId());
            layout.addView(view.shareSubButton);
        }
        builder.setView(layout);
        view.dialog = builder.show();
    }

    private void setPanelBottomPadding(boolean padded) {
        // Only changes the bottom padding, and only on API 21+. The panel keeps its other
        // paddings.
        if (isModernApi) {
            panelLayout.setPadding(panelLayout.getPaddingLeft(), panelLayout.getPaddingTop(),
                    panelLayout.getPaddingRight(), padded ? getDefaultPadding() : 0);
        }
    }

    private boolean isSettingsAllowed() {
        Context ctx = getContext();
        // Settings are allowed when no app restrictions exist, or when the global restriction flag
        // is true.
        return !AppRestrictions.hasAppRestrictions(ctx) ||
                AppRestrictions.getRestrictionBoolean(ctx, "r_s_global");
    }

    /**
     * Tears down the panel. Guarded by panelLayout, so a second call does nothing. It ends by
     * restoring banner state and then calling the onLayoutChanged hook.
     */
    private void removePanel() {
        if (panelLayout != null) {
            busy = false;
            revealing = false;
            // Re-arms the auto-hide countdown with the delay showPanel saved. showPanel had made
            // the timer idle, so setTimer does act here.
            if (pendingTimer > 0) {
                setTimer(false, pendingTimer, false);
                pendingTimer = 0;
            }
            if (touchBlocker != null) {
                touchBlocker.setOnClickListener(null);
                removeView(touchBlocker);
                touchBlocker = null;
            }
            DrawableHelper.disableHardwareLayer(settingsView);
            settingsView.release();
            settingsView = null;
            DrawableHelper.disableHardwareLayer(containerLayout);
            DrawableHelper.disableHardwareLayer(panelLayout);
            panelLayout.setAnimation(null);
            removeView(panelLayout);
            panelLayout = null;
            hiding = false;
            // Gives focus back to the main container, which showPanel had blocked while the panel
            // was open.
            containerLayout.setDescendantFocusability(RelativeLayout.FOCUS_BEFORE_DESCENDANTS);
            restoreTimer();
            onLayoutChanged();
        }
    }

    private void hideControls(boolean instant) {
        // getPanelButtons must be non-null whenever supportsSettings is true: below 21 that means
        // initLayout created the side button.
        getHost().hideMenuButton(instant);
        if (supportsSettings()) getPanelButtons().hide();
    }

    private void showControls() {
        getHost().showMenuButton();
        if (supportsSettings()) getPanelButtons().show();
    }

    /**
     * Without effect below API 21. While inactive, the value waits for the next updateHostControls.
     */
    private void setSecondaryButtonAllowed(boolean allowed) {
        if (isModernApi) {
            secondaryButtonAllowed = allowed;
            // Inactive views only store the value; updateHostControls applies it later.
            if (active) {
                getHost().showSecondaryButton(secondaryButtonAllowed && supportsSettings());
            }
        }
    }

    private void dismissShareDialog() {
        // References are dropped and the button listeners cleared, so a closed dialog's buttons do
        // not keep this view reachable.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(null);
            shareButton = null;
        }
        if (shareSubButton != null) {
            shareSubButton.setOnClickListener(null);
            shareSubButton = null;
        }
    }

    public static boolean isModernDevice() {
        return isModernApi;
    }

    public final boolean isActive() {
        return active;
    }

    public final int getFooterHeight() {
        // Returns 0 when there is no message bar. Otherwise it reads the bar's layout height, so
        // the bar must already have layout params.
        MessageBar effect = getHost().getMessageBar();
        return effect != null ? effect.getLayoutParams().height : 0;
    }

    public Drawable getBackgroundDrawable() {
        return null;
    }

    public String getTitle() {
        int resId = getTitleResId();
        // Returns null when getTitleResId gives 0, which is the default. updateHostControls and
        // showTitleToast then show no title.
        return resId != 0 ? getContext().getString(resId) : null;
    }

    public int getVersionCode() {
        return AndroidUtils.getAppVersionCode(getContext());
    }

    public String getViewName() {
        return getClass().getSimpleName();
    }

    public int getStoreId() {
        return 1;
    }

    public String getStoreAppId() {
        return AdConfig.storeAppId;
    }

    public String getStoreSlug() {
        return AdConfig.storeSlug;
    }

    public final int getDefaultPadding() {
        // Scaled padding of 60 on API 21+, 50 below. setPanelBottomPadding uses it for the
        // unpadded-footer case.
        return getLayoutHelper().scalePixels(isModernApi ? 60 : 50);
    }

    public final DrawableHelper getLayoutHelper() {
        // Cached from the host on first use, and kept after onDetach clears host. Several methods
        // read the sizer field directly and rely on an earlier call here.
        if (sizer == null) sizer = getHost().getDrawableHelper();
        return sizer;
    }

    public final int getLayoutMode() {
        return layoutMode;
    }

    protected final SharedPreferences getViewPreferences() {
        // Each subclass gets its own preferences file, named by its simple class name.
        return PrefsHelper.getNamedPreferences(getContext(), getViewName());
    }

    public final StoreLauncher getStoreLauncher() {
        return getHost().getStoreLauncher();
    }

    public final String getPluginKey() {
        return pluginKey;
    }

    public final Object getCustomTag() {
        return customTag;
    }

    public final boolean isFirstRun() {
        // The stored flag is read and cleared only on the first call per instance. Later calls on
        // the same instance keep returning the cached answer, and onDetach does not reset it.
        if (firstRunState == -1) {
            SharedPreferences prefs = getViewPreferences();
            if (prefs.getBoolean("first_run", true)) {
                firstRunState = 1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("first_run", false);
                PrefsHelper.applyEditor(editor);
            } else {
                firstRunState = 0;
            }
        }
        return firstRunState == 1;
    }

    public final ButtonBase getPanelButtons() {
        // Below 21 this is the view's own side button, which stays null unless supportsSettings
        // was true at initLayout.
        return isModernApi ? getHost().getSecondaryButton() : sideButton;
    }

    public final boolean tryDismissPanel() {
        boolean handled = true;
        // Acts like a back press. For example, with the panel open, the first call raises
        // pendingCount to 1 and starts hidePanel. A second call before removePanel runs skips the
        // panel, removes the overlay if there is one, and otherwise returns false.
        if (panelLayout == null || pendingCount > 0) {
            if (overlayLayout != null) {
                removeOverlay(true);
            } else {
                handled = false;
            }
        } else {
            if (!revealing) pendingCount++;
            hidePanel();
        }
        return handled;
    }

    public boolean tryLaunchPlugin() {
        // Works only after setPluginTarget has stored a key the host can build a view for;
        // otherwise it returns false.
        if (pluginKey != null) {
            BaseOverlayView targetView = getHost().createViewByName(pluginKey);
            if (targetView != null) {
                return getHost().transitionTo(targetView, 2, 1, null, customTag);
            }
        }
        return false;
    }

    /**
     * Only the pre-21 style shows the title this way. From API 21 updateHostControls puts it in the
     * message bar.
     */
    public final void showTitleToast() {
        if (!titleDisabled && !isModernApi) {
            String title = getTitle();
            if (title != null) {
                // The toast starts fading after 1300 ms over 200 ms, and fillAfter keeps it
                // invisible. ViewRemover runs 50 ms after that, at 1550 ms.
                DrawableHelper sizer = getLayoutHelper();
                TextView toast = new TextView(getContext());
                toast.setTypeface(null, Typeface.BOLD);
                toast.setTextColor(0xFFAAAAAA);
                sizer.setScaledTextSize(toast, 23);
                toast.setText(title);
                LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layout.topMargin = sizer.scalePixels(19);
                toast.setLayoutParams(layout);
                addView(toast);
                AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                anim.setFillAfter(true);
                anim.setDuration(200);
                anim.setStartOffset(1300);
                toast.startAnimation(anim);
                postDelayed(new ViewRemover(this, toast),
                        anim.getDuration() + anim.getStartOffset() + 50);
            }
        }
    }

    public final void refreshButtons() {
        // Acts on the current panel button, so it toggles or refreshes exactly as a tap would.
        onButtonState(getPanelButtons());
    }

    public final boolean isPanelShown() {
        return shown;
    }

    public final boolean isPanelIdle() {
        // Idle means no overlay layer is present and the panel is not marked open.
        return !overlayLayerShown && !shown;
    }

    public final void showPanel() {
        ButtonBase panelButton = getPanelButtons();
        // Requires a panel button, no existing panel, and a measured view, because viewWidth is
        // set in onSizeChanged.
        if (panelButton != null && panelLayout == null && viewWidth > 0) {
            panelButton.setChecked(true);
            pendingCount = 0;
            // Saves the running auto-hide delay and stops the countdown while the panel is open.
            // removePanel restarts it with this value.
            pendingTimer = timerDelay;
            setTimer(true, 0, false);
            DrawableHelper helper = getLayoutHelper();
            Context context = getContext();
            panelLayout = new RelativeLayout(context);
            // On API 21+ the panel starts invisible, so the slide-in reveals it. The message bar
            // is shown here and must exist.
            if (isModernApi) {
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0xFF212121, 0xFF2B2B2B});
                DrawableHelper.setViewBackgroundWithPadding(panelLayout, gradient, 0);
                DrawableHelper.setViewElevation(panelLayout, ScreenMetrics.dpToPixels(6));
                panelLayout.setVisibility(INVISIBLE);
                getHost().getMessageBar().show(true);
            } else {
                DrawableHelper.setViewBackgroundWithPadding(panelLayout, RoundedRectDrawable.createFrameDrawable(context, helper), 0);
            }
            int verticalMargin;
            if (isModernApi) {
                verticalMargin = 0;
            } else {
                verticalMargin = helper.scalePixels(3);
            }
            ScrollView scrollView = new ScrollView(context);
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollParams.setMargins(ScreenMetrics.dpToPixels(15), verticalMargin,
                    ScreenMetrics.dpToPixels(5), verticalMargin);
            scrollView.setLayoutParams(scrollParams);
            scrollView.setVerticalScrollBarEnabled(true);
            scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            scrollView.setVerticalFadingEdgeEnabled(true);
            panelLayout.addView(scrollView);
            // Subclass items are added through onCreateSettings before populateSettings appends
            // the global ones, and buildRows runs only after both.
            settingsView = new SettingsView(context, helper);
            if (isModernApi) {
                settingsView.highlight();
            }
            onCreateSettings(settingsView);
            updatePanelLayout();
            if (isSettingsAllowed()) {
                populateSettings(settingsView);
            }
            settingsView.buildRows();
            scrollView.addView(settingsView);
            // The blocker covers the screen and takes taps outside the panel. Focus into the
            // container is blocked, so the container must already exist through
            // getContainer(true).
            touchBlocker = new SafeClickView(this, context, context);
            touchBlocker.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            touchBlocker.setWillNotDraw(true);
            AccessibilityCompat.setImportantForAccessibility(touchBlocker, 2);
            touchBlocker.setClickable(true);
            addView(touchBlocker);
            containerLayout.setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);
            // Inserted at child index 0, so it sits beneath every child already added, including
            // the touch blocker.
            addView(panelLayout, 0);
            // Both flags stay set until the reveal task runs, so toggles and hidePanel are ignored
            // during the reveal. endPanelReveal clears revealing.
            busy = true;
            revealing = true;
            // Posted on settingsView so the reveal starts only after the new views have been laid
            // out.
            settingsView.post(new AnimationStarter(this));
        }
    }

    public int getTitleResId() {
        return 0;
    }

    public void onPluginEvent(int state, int eventType, int value, Object extra) {
    }

    public void onSaveState(Bundle state) {
    }

    protected void onLayoutRemoving(RelativeLayout layout, boolean instant) {
    }

    protected void onCreateSettings(SettingsView settingsView) {
    }

    public final void setPluginTarget(String key, Object tag) {
        pluginKey = key;
        customTag = tag;
    }

    public void onPluginSetting(String command, boolean flag) {
    }

    public void onShown(boolean animated) {
        // Marks the view active. Any reveal left over from before is finished and the settings
        // list's focus mode is refreshed.
        active = true;
        endPanelReveal();
        if (settingsView != null) {
            settingsView.updateFocusMode();
        }
        Context context = getContext();
        // Only below 21 with app restrictions: moves the side button down to clear a visible
        // banner. requestLayout is skipped when the margin is unchanged.
        if (!isModernApi && sideButton != null && AppRestrictions.hasAppRestrictions(context)) {
            View bannerView = host.getBannerView();
            int topMargin = computeMargin(getLayoutHelper(), ScreenMetrics.isLargeScreen(),
                    bannerView != null && bannerView.getVisibility() == VISIBLE);
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) sideButton.getLayoutParams();
            if (topMargin != buttonParams.topMargin) {
                buttonParams.topMargin = topMargin;
                sideButton.requestLayout();
            }
        }
        // An animated entry with a timeout pending restarts the banner: first with 0, then with
        // 6000. Otherwise a pending pause is kept, or the banner restarts with its current
        // timeout.
        if (animated && pendingTimeout > 0) {
            scheduleTimer(false, false);
            scheduleTimer(true, false);
        } else if (pendingShow) {
            markPending();
        } else {
            scheduleTimer(false, true);
        }
        // Unless an exit countdown is armed, this forces idle (showing the controls) and re-arms
        // with the earlier delay. The delay is read first because setTimer(true) zeroes it; for
        // example, 3000 is read, zeroed, then posted again.
        if (!timerExit) {
            int delay = timerDelay;
            setTimer(true, 0, false);
            if (delay > 0) {
                setTimer(false, delay, false);
            }
        }
        if (animated) {
            postDelayed(new SettingsConditionalTask(this), 400L);
        }
        // The overlay layer from showOverlayLayer animates in once: 400 ms later after an animated
        // entry, or at once otherwise.
        if (needsEntryAnim) {
            needsEntryAnim = false;
            if (animated) {
                postDelayed(new SettingsRefreshCheckTask(this), 400L);
            } else {
                setPanelVisibleAnimation();
            }
        }
    }

    /**
     * Drives the auto-hide countdown through handler message 1. With idle true it cancels any
     * pending message and calls showControls; timerDelay is zeroed only on the switch into idle.
     * With idle false it acts only if the timer was idle or the delay differs, so repeating the
     * same delay does not restart a running countdown; use resetTimer for that. A delay of 0 calls
     * hideControls at once, and a positive delay posts message 1 whose arg1 carries the exit
     * flag.
     */
    public final void setTimer(boolean idle, int delay, boolean exit) {
        // handler exists only after initLayout, so this must not be called before it or after
        // onDetach cleared state.
        if (idle) {
            handler.removeMessages(1);
            timerExit = false;
            if (!timerIdle) {
                timerDelay = 0;
                timerIdle = true;
            }
            showControls();
        } else if (timerIdle != idle || delay != timerDelay) {
            handler.removeMessages(1);
            timerDelay = delay;
            timerExit = exit;
            timerIdle = false;
            if (delay > 0) {
                handler.sendMessageDelayed(Message.obtain(null, 1, exit ? 1 : 0, 0), delay);
            } else {
                hideControls(exit);
            }
        }
    }

    public final void setOverlayVisible(boolean visible, boolean animate) {
        // Only on API 21+. The value is always stored for onHostChanged, but the bar changes here
        // only while the panel is closed and this view is not the host's secondary view.
        if (isModernApi) {
            overlayVisible = visible;
            if (!shown && !isCurrentHost()) {
                if (visible) {
                    getHost().getMessageBar().show(animate);
                } else {
                    getHost().getMessageBar().hide(animate);
                }
            }
        }
    }

    /**
     * Returns true when the view was already initialized, false after initializing it now.
     */
    public boolean initLayout(RelativeLayout layout) {
        if (initialized) return true;
        initialized = true;
        // Orientation is read from the host once per initialization, and setWideScreen can update
        // it later. The countdown starts idle.
        wideScreen = getHost().isLandscape();
        setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        messageCallback = new TimerMessageListener(this);
        handler = new WeakHandler(messageCallback);
        timerIdle = true;
        // Below 21 this view installs its own accessibility delegate by reflection, found once per
        // process. The value 1 matches View.IMPORTANT_FOR_ACCESSIBILITY_YES.
        if (!isModernApi) {
            if (!accessibilityChecked) {
                accessibilityChecked = true;
                if (AndroidUtils.getSdkVersion() >= 16) {
                    try {
                        final Class<?> cls = Class.forName("com.evmeRen.superlight.views.accessibility.BaseViewAccessibility");
                        accessibilityConstructor = cls.getConstructor();
                    } catch (Exception ignored) {
                    }
                }
            }
            if (accessibilityConstructor != null) {
                try {
                    AccessibilityCompat.setAccessibilityDelegate(BaseOverlayView.this,
                            accessibilityConstructor.newInstance());
                    AccessibilityCompat.setImportantForAccessibility(BaseOverlayView.this, 1);
                } catch (Exception ignored) {
                }
            }
            // The side button exists only for views that support settings, and only below 21. On
            // 21+ the host's secondary button is used instead.
            if (supportsSettings()) {
                boolean largeScreen = ScreenMetrics.isLargeScreen();
                Context mContext = getContext();
                sideButton = new SettingsButton(mContext, getLayoutHelper());
                RelativeLayout.LayoutParams settingsBtnLayout = new RelativeLayout.LayoutParams(
                        sideButton.getBackgroundWidth(), sideButton.getBackgroundHeight());
                settingsBtnLayout.topMargin = computeMargin(sizer, largeScreen, true);
                ViewCompat.setMarginEndCompat(settingsBtnLayout,
                        sizer.scalePixels(largeScreen ? 10 : 5));
                settingsBtnLayout.addRule(ViewCompat.ALIGN_PARENT_END);
                sideButton.setLayoutParams(settingsBtnLayout);
                sideButton.setOnClickListener(new SettingsSecondaryClickListener(this));
                addView(sideButton);
            }
        }
        return false;
    }

    public final boolean startStrobe(ArrayList<Integer> states, boolean loop, int interval,
                                     boolean exit, boolean useVibration, Object extra) {
        // Refuses when this view is already the Strobe screen, or when the state list's computed
        // mask is 0.
        if (Strobe.class.getSimpleName().equals(getViewName()) ||
                StrobeController.computeMask(states) == 0) {
            return false;
        }
        Bundle args = new Bundle();
        args.putIntegerArrayList("states", states);
        args.putBoolean("repeat", loop);
        args.putInt("timeout", interval);
        args.putBoolean("exit", exit);
        args.putBoolean("vibrate", useVibration);
        // Vibrates once here before the transition, in addition to passing the flag on to the new
        // view.
        if (useVibration) VibratorHelper.vibrate(getContext());
        Strobe strobeView = (Strobe) getHost().createViewOfClass(Strobe.class);
        strobeView.clearPendingRestore();
        strobeView.setArguments(args);
        return getHost().transitionTo(strobeView, 1, 1, getViewName(), extra);
    }

    public final void hidePanel() {
        ButtonBase panelButton = getPanelButtons();
        // Ignored with no button, while hiding, during an opening, or before the reveal has run.
        if (panelButton != null && !hiding && !busy && !revealing) {
            panelButton.setChecked(false);
            shown = false;
            hiding = true;
            Animation anim = null;
            if (isModernApi) {
                // On API 21+ the panel slides out and DelayedPostTask runs at the end. Below 21 it
                // slides down a full parent height with acceleration, and fillAfter keeps it
                // off-screen until the listener fires.
                transitionPanel(false, new DelayedPostTask(this));
            } else {
                anim = createFadeAnimation(0f, 1f, false);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setFillAfter(true);
                anim.setAnimationListener(new PanelHideAnimationListener(this));
            }
            // Banner state is restored when the hide starts, not when the panel is finally
            // removed.
            restoreTimer();
            if (anim != null) panelLayout.startAnimation(anim);
        }
    }

    protected final void disableTitle() {
        titleDisabled = true;
    }

    public final void markPending() {
        // The banner is paused only when this view is not the host's secondary view; the pending
        // flag is set either way.
        boolean differentHost = !isCurrentHost();
        pendingShow = true;
        pendingTimeout = 0;
        if (differentHost) getHost().pauseBanner();
    }

    /**
     * Restarts the countdown from the full timerDelay, e.g. after a tap on a non-toggling button.
     * The reposted empty message has arg1 0, so when it fires handleTimerMessage passes false to
     * hideControls.
     */
    public final void resetTimer() {
        showControls();
        handler.removeMessages(1);
        if (timerDelay > 0) {
            handler.sendEmptyMessageDelayed(1, timerDelay);
        }
    }

    public final Drawable createBackground() {
        // API 21+ gets a solid dark rectangle. Older devices get the bg bitmap tiled on both axes.
        if (isModernApi) {
            ShapeDrawable rect = new ShapeDrawable(new RectShape());
            rect.getPaint().setColor(0xFF212121);
            return rect;
        } else {
            DrawableHelper sizer = getLayoutHelper();
            BitmapDrawable tiledDrawable = sizer.toDrawable(((BitmapDrawable) sizer.getDrawable(R.drawable.bg)).getBitmap());
            tiledDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            return tiledDrawable;
        }
    }

    public final boolean isTutorialPending() {
        return getHost().getViewFactory().setEntryMarked(getContext(), getViewName(), false);
    }

    /**
     * At most one overlay layer exists. It blocks focus in the container, sets overlayLayerShown,
     * holds the banner timer and hides the secondary button. The layer stays invisible
     * until onShown runs the entry animation flagged by needsEntryAnim.
     */
    protected final void showOverlayLayer() {
        // A second call while a layer exists does nothing. The container must already exist.
        if (overlayLayout == null) {
            getContainer(false).setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);
            setOverlayLayerRemoved(false);
            markPending();
            setSecondaryButtonAllowed(false);
            overlayLayout = new RelativeLayout(getContext());
            overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(overlayLayout);
            // The blocker is added first, so content the subclass adds in onContainerAdded sits
            // above it and still gets taps.
            View blockerView = new ClickSuppressingView(this, getContext());
            blockerView.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            blockerView.setWillNotDraw(true);
            AccessibilityCompat.setImportantForAccessibility(blockerView, 2);
            blockerView.setClickable(true);
            overlayLayout.addView(blockerView);
            onContainerAdded(overlayLayout);
            overlayLayout.setVisibility(INVISIBLE);
            needsEntryAnim = true;
        }
    }

    public final void dismissOverlay() {
        removeOverlay(true);
    }

    public int getIconResId() {
        return 0;
    }

    public void onRestoreState(Bundle state) {
    }

    public void onDetach(RelativeLayout layout) {
        // After this, initialized is false, so initLayout runs again on reuse with a fresh handler
        // and callback. The cached availability is cleared so it is checked again.
        if (sideButton != null) {
            sideButton.release();
            sideButton = null;
        }
        // These steps run before host is cleared. removePanel and removeOverlay both reach
        // getHost() through the timer and button updates.
        removePanel();
        dismissShareDialog();
        removeOverlay(false);
        host = null;
        initialized = false;
        availability = -1;
        messageCallback = null;
        if (handler != null) handler.removeMessages(1);
    }

    public final void addLedSettings(SettingsView settingsView) {
        boolean allowed = isSettingsAllowed();
        // Nothing is added when restrictions forbid settings. Below 21 the LED switch from
        // addSnSetting appears in this section.
        if (allowed) {
            Context mContext = getContext();
            settingsView.addTextItem(mContext.getString(R.string.ll_n));
            SharedPreferences prefs = PrefsHelper.getNamedPreferences(mContext, "");
            if (!isModernApi) addSnSetting(mContext, prefs, settingsView);
            settingsView.addSwitchItem(mContext.getString(R.string.set_ks), null,
                    new KeepScreenSwitchListener(this, prefs, mContext), true, keepScreenOn(mContext));
        }
    }

    public void setWideScreen(boolean wide) {
        // When a panel is open, its size and banner handling are recomputed at once.
        this.wideScreen = wide;
        updatePanelLayout();
    }

    protected int checkAvailability() {
        return 1;
    }

    public BitmapDrawable getBitmapDrawable(int resId) {
        return null;
    }

    protected void onContainerAdded(RelativeLayout layout) {
    }

    public void onVisibilityChanged(boolean enabled) {
    }

    public final void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    public void onDeactivate(boolean instant) {
        // A non-instant deactivation during a hide animation finishes the teardown now. The
        // countdown message is always cancelled, which needs the handler.
        active = false;
        if (!instant && hiding) removePanel();
        handler.removeMessages(1);
    }

    public boolean supportsPanel() {
        return false;
    }

    public LightMode getPanelItem(int index) {
        return getHost().getController(index, this);
    }

    public void onStop() {
    }

    public final RelativeLayout getContainer(boolean create) {
        // With create false it returns the current container, which is null until some call has
        // passed true.
        if (create && containerLayout == null) {
            containerLayout = createContainer();
            containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(containerLayout);
        }
        return containerLayout;
    }

    public void claimController(int id) {
        getHost().updateControllers(id, this);
    }

    /**
     * -1 means not yet checked, and checkAvailability fills it in lazily. With recheck set, a 3
     * is also looked up again and stored.
     */
    public final int getStateValue(boolean recheck) {
        if (availability == -1 || (recheck && availability == 3)) {
            availability = checkAvailability();
        }
        return availability;
    }

    public final void renotifyController(int id) {
        getHost().stopController(id);
    }

    public final boolean isSmallScreen(boolean strict) {
        // Special devices always count. Otherwise the layout size must be at most 4, and in strict
        // mode wideScreen must also be true. For example, size 2, strict, not wide gives false;
        // the same non-strict gives true.
        return isSpecialDevice() ||
                ScreenMetrics.getScreenLayoutSize() <= 4 && !(strict && !wideScreen);
    }

    public final void onHostChanged(boolean visible) {
        // The message bar stays visible while the panel is open or overlayVisible is set, and is
        // hidden otherwise.
        if (visible) updateHostControls();
        if (isModernApi && getHost().getMessageBar() != null) {
            if (shown || overlayVisible) {
                getHost().getMessageBar().show(true);
            } else {
                getHost().getMessageBar().hide(true);
            }
        }
    }

    public final void setTimerEnabled(boolean enabled) {
        scheduleTimer(enabled, false);
    }

    protected final void removeOverlay(boolean animate) {
        // The field is cleared at once, so showOverlayLayer can build a new layer while the old
        // one animates out. The animated path finishes through OverlayRemovalTask; the direct path
        // passes instant true.
        if (overlayLayout != null) {
            if (animate) {
                RelativeLayout layout = overlayLayout;
                getHost().getCompat().animateDropIn(getLayoutHelper(), layout, false,
                        new OverlayRemovalTask(this, layout));
            } else {
                removeOverlayLayer(overlayLayout, true);
            }
            overlayLayout = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The stored width gates showPanel, which does nothing until the first size change has
        // run.
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public final OverlayHostLayout getHost() {
        return host;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public boolean supportsSettings() {
        return false;
    }

    protected final void setWideLayout() {
        wideLayout = true;
    }

    protected void onLayoutChanged() {
    }

    public final boolean isWideScreen() {
        return wideScreen;
    }

    public final int getCurrentState() {
        return getStateValue(false);
    }

    public final int getInitState() {
        // Returns the raw cache without a lookup, so it is -1 until getStateValue has run.
        return availability;
    }

    public String getErrorMessage() {
        return null;
    }

    public String getExtraKey() {
        return null;
    }
}
