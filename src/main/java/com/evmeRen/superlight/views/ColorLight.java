/*
 * Full-screen color light in which touches go to a ColorController and drag positions go to a
 * BrightnessTextView tied to the ScreenController from panel item 4. initLayout creates the
 * controller, the brightness view and an optional TutorialHintView. onShown starts the controller
 * and registers this view as immersive, while onDeactivate stops it and saves the brightness.
 * Opening settings hides the controller's objects and turns the timer off; onLayoutChanged shows
 * them again and re-enables the timer in mood mode. onTouchEvent and onLayoutChanged check
 * colorStore for null, but onShown, onDeactivate and the drag callbacks assume initLayout has run.
 */
package com.evmeRen.superlight.views;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.superlight.R;
import com.evmeRen.superlight.brightness.ScreenController;
import com.evmeRen.superlight.live.LiveService;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.views.colorpicker.BrightnessTextView;
import com.evmeRen.superlight.views.colorpicker.ColorController;
import com.evmeRen.superlight.views.colorpicker.ColorSettingsPanel;
import com.evmeRen.superlight.views.colorpicker.SliderCallback;
import com.evmeRen.superlight.views.colorpicker.TutorialHintView;

public class ColorLight extends BaseOverlayView implements SliderCallback {
    /**
     * Built in initLayout with the "color_light_colors_db" name and the view preferences, and
     * nulled in onDetach.
     */
    private ColorController colorStore;
    private BrightnessTextView brightnessView;
    /**
     * Null when no hint is needed or after its fade-out, so the fade runs at most once.
     */
    private TutorialHintView hintView;
    /**
     * Only holds a panel while settings are built; onLayoutChanged drops it.
     */
    private ColorSettingsPanel colorMenu;

    public ColorLight(OverlayHostLayout host) {
        super(host);
    }

    @Override
    public final int getTitleResId() {
        return R.string.k1;
    }

    @Override
    public final int getIconResId() {
        return R.drawable.c_icon;
    }

    @Override
    public final boolean supportsSettings() {
        return true;
    }

    @Override
    protected final int checkAvailability() {
        return 2;
    }

    private ScreenController getScreenController() {
        // Assumes panel item 4 is a ScreenController; any other type throws ClassCastException.
        return (ScreenController) getPanelItem(4);
    }

    @Override
    public final void onDragMove(float y) {
        // Passes the current view width and height along with the drag position.
        this.brightnessView.onDrag(y, getWidth(), getHeight());
    }

    @Override
    public final void onCreateSettings(SettingsView settingsView) {
        // Timer off and objects hidden while settings are shown; onLayoutChanged reverses both.
        setTimerEnabled(false);
        this.colorStore.setObjectsVisible(false);
        Context context = getContext();
        settingsView.addTextItem(context.getString(R.string.set));
        this.colorMenu = new ColorSettingsPanel();
        this.colorMenu.buildSettings(context, context, this, settingsView, this.colorStore);
        String str = AndroidUtils.getManufacturer();
        Intent intent = null;
        Intent intent2 = null;
        // daydream and live wallpaper shortcuts are not offered on Amazon and RIM devices
        if (!str.equals("Amazon") && !str.equals("RIM")) {
            int version = AndroidUtils.getSdkVersion();
            // The dream settings shortcut needs SDK 17 or higher and an activity that can handle
            // it.
            if (version >= 17) {
                intent2 = new Intent("android.settings.DREAM_SETTINGS");
                if (!AndroidUtils.hasActivityHandler(context, intent2)) {
                    intent2 = null;
                }
            }
            // SDK 16 or higher opens the live wallpaper screen with this app's LiveService
            // preselected. SDK 7 to 15 uses the generic chooser, and lower versions offer no
            // wallpaper shortcut.
            if (version >= 16) {
                try {
                    intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(context, LiveService.class));
                } catch (Exception e) {
                    intent = null;
                }
            } else if (version >= 7) {
                intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
            }
            // Dropped when no installed activity handles the intent, so the button never leads
            // nowhere.
            if (intent != null && !AndroidUtils.hasActivityHandler(context, intent)) {
                intent = null;
            }
        }
        // The section header is added only when at least one shortcut button follows.
        if (intent2 != null || intent != null) {
            settingsView.addTextItem(context.getString(R.string.cl_e));
            if (intent2 != null) {
                settingsView.addButtonItem(context.getString(R.string.cl_dd), context.getString(R.string.cl_ss), null, new LightIntentClickListener(this, intent2, context));
            }
            if (intent != null) {
                settingsView.addButtonItem(context.getString(R.string.cl_l), context.getString(R.string.cl_ss), null, new LightIntentClickListener(this, intent, context));
            }
        }
    }

    @Override
    public final void onDragStart(float y) {
        this.brightnessView.setStartValue(y);
    }

    @Override
    public final void onShown(boolean byPanning) {
        super.onShown(byPanning);
        this.colorStore.start();
        getScreenController().setImmersiveView(this);
    }

    @Override
    public final boolean initLayout(RelativeLayout parent) {
        if (super.initLayout(parent)) {
            return true;
        }
        // Hides the overlay before the color views are added.
        setOverlayVisible(false, true);
        Context context = getContext();
        DrawableHelper layoutHelper = getLayoutHelper();
        SharedPreferences viewPreferences = getViewPreferences();
        this.colorStore = new ColorController(context, layoutHelper, "color_light_colors_db", viewPreferences);
        this.colorStore.init(context, parent);
        this.brightnessView = new BrightnessTextView(context, layoutHelper, getScreenController(), viewPreferences);
        // Must follow the brightness view's creation, because it sets the initial highlight from
        // the controller's decorations state.
        onDecorationsToggled(this.colorStore.isDecorations());
        parent.addView(this.brightnessView);
        // Mood mode needs the timer running from the start.
        if (this.colorStore.isMood()) {
            setTimerEnabled(true);
        }
        // The hint is created only when TutorialHintView.shouldShow allows it.
        if (TutorialHintView.shouldShow(viewPreferences)) {
            this.hintView = new TutorialHintView(context, viewPreferences, layoutHelper);
            parent.addView(this.hintView);
        }
        return false;
    }

    @Override
    public final void onDetach(RelativeLayout parent) {
        if (isInitialized()) {
            // Only colorStore is cleared here, and onTouchEvent checks it for null. brightnessView
            // keeps its reference.
            this.colorStore = null;
        }
        super.onDetach(parent);
    }

    @Override
    public final void onDeactivate(boolean remove) {
        // Uses colorStore without a null check, so it must not run after onDetach.
        this.colorStore.stop();
        this.brightnessView.save();
        super.onDeactivate(remove);
    }

    @Override
    public final void onStop() {
        super.onStop();
        getScreenController();
    }

    @Override
    public final void onDecorationsToggled(boolean state) {
        this.brightnessView.setHighlighted(state);
    }

    @Override
    public final void onTouchEnd() {
        this.brightnessView.hide();
    }

    @Override
    public final void onMoodToggled(boolean enabled) {
        setTimerEnabled(enabled);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The hint fades out on the first touch the controller reports as handled, and only once.
        // The event is always consumed.
        if (this.colorStore != null && this.colorStore.onTouch(event, this) && this.hintView != null) {
            this.hintView.fadeOut(getContainer(true));
            this.hintView = null;
        }
        return true;
    }

    @Override
    protected final void onLayoutChanged() {
        // The null check covers layout changes after onDetach.
        if (this.colorStore != null) {
            this.colorStore.setObjectsVisible(true);
            if (this.colorStore.isMood()) {
                setTimerEnabled(true);
            }
        }
        this.colorMenu = null;
    }
}
