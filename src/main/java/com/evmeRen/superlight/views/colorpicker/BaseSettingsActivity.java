/*
 * Builds a settings screen that floats over an animated color backdrop, and subclasses supply the
 * backdrop, the root layout and their own settings rows. onCreate wires these in a fixed order: it
 * creates the backdrop, sets the layout as the content view, initializes the backdrop on it, then
 * builds a scrolling settings column with the DrawableHelper the backdrop provides. The lifecycle
 * methods stop the backdrop on pause, start it and refresh the settings focus mode on resume, and
 * release the settings view and layout on destroy.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.helper.ScreenMetrics;
import com.evmeRen.misc.settings.SettingsView;
import com.evmeRen.superlight.R;

public abstract class BaseSettingsActivity extends Activity {
    private SettingsLayout layout;
    private ColorController backdrop;
    private SettingsView settings;
    private ColorSettingsPanel settingsBinder;

    protected abstract ColorController createBackdrop();
    protected abstract void attachSettings(SettingsView sv);
    protected abstract SettingsLayout createLayout();

    /**
     * Each of these returns null until onCreate has assigned the field.
     */
    public final ColorSettingsPanel getSettingsBinder() { return settingsBinder; }
    protected final ColorController getBackdrop() { return backdrop; }
    protected final SettingsLayout getLayout() { return layout; }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Clears the settings view's measure passes on each configuration change delivered here,
        // after the superclass has handled it.
        settings.resetMeasurePasses();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The backdrop is created before the layout. Its init runs only after the layout is the
        // content view, and getDrawableHelper is read only after init.
        this.backdrop = createBackdrop();
        this.layout = createLayout();
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        this.backdrop.init(this, layout);
        DrawableHelper drawableHelper = this.backdrop.getDrawableHelper();
        boolean isTab = ScreenMetrics.isTablet();
        ScrollView scrollView = new ScrollView(this);
        // On a tablet the column is 372 scaled px wide and centered. Elsewhere it matches the
        // parent with a 10 scaled px margin on each side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(isTab ? drawableHelper.scalePixels(372) : RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (isTab) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            params.leftMargin = params.rightMargin = drawableHelper.scalePixels(10);
        }
        scrollView.setLayoutParams(params);
        // Alpha 0x88 over black gives a half-transparent dark panel, so the backdrop stays visible
        // behind the settings.
        scrollView.setBackgroundColor(0x88000000);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(true);
        int padding = drawableHelper.scalePixels(10);
        scrollView.setPadding(padding, 0, padding, 0);
        layout.addView(scrollView);
        this.settings = new SettingsView(this, drawableHelper);
        this.settings.highlight();
        this.settings.addTextItem(getString(R.string.set));
        // The binder is bound before attachSettings runs, and buildRows runs only after both have
        // added to the view and the view sits inside the scroll view.
        this.settingsBinder = new ColorSettingsPanel();
        this.settingsBinder.bind(this, this.settings, this.backdrop);
        attachSettings(this.settings);
        scrollView.addView(this.settings);
        this.settings.buildRows();
        DrawableHelper.enableHardwareLayer(this.settings);
    }

    protected void onDestroy() {
        // backdrop doubles as the setup flag, so the release runs at most once, and once it is
        // cleared a later onPause skips stop.
        if (this.backdrop != null) {
            this.backdrop = null;
            this.settings.release();
            this.layout.reset();
        }
        super.onDestroy();
    }

    protected void onPause() {
        if (this.backdrop != null) {
            this.backdrop.stop();
        }
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        this.backdrop.start();
        this.settings.updateFocusMode();
    }
}
