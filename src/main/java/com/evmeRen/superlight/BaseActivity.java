/*
 * Activity base that hands its lifecycle, menu, key, state and launch callbacks to one
 * OverlayHostLayout, which onCreate builds and sets as the content view. On devices where
 * BaseOverlayView.isModernDevice() is true, the manager class is loaded by name and built through
 * reflection; on other devices a FadeTransitionManager is built. Subclasses change useViewManager
 * before calling super.onCreate. Each other callback dereferences viewManager, so it relies on
 * onCreate having run; onDestroy tears the manager down and sets the field to null.
 */
package com.evmeRen.superlight;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.evmeRen.helper.AndroidUtils;
import com.evmeRen.superlight.ui.FadeTransitionManager;
import com.evmeRen.superlight.ui.OverlayHostLayout;
import com.evmeRen.superlight.views.BaseOverlayView;

import java.lang.reflect.Constructor;

public class BaseActivity extends Activity {
    protected OverlayHostLayout viewManager;

    protected boolean useViewManager = true;

    /**
     * Static, so the reflective constructor lookup runs once per process and all later activities
     * reuse the cached result.
     */
    private static Constructor viewManagerConstructor;


    public final OverlayHostLayout getViewManager() {
        return viewManager;
    }

    /**
     * Calls the platform method directly and skips the handleLaunchIntent check in the
     * startActivity override.
     */
    public final void startActivityInternal(Intent i) {
        super.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // A true result from confirmExit means the manager took care of the back press, so the
        // activity stays open; false finishes it.
        if (!viewManager.confirmExit()) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        viewManager.onConfigChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field is read only here, so a subclass's change to useViewManager after
        // super.onCreate has no effect on the manager built.
        boolean useViewManager = this.useViewManager;
        if (BaseOverlayView.isModernDevice()) {
            try {
                if (viewManagerConstructor == null) {
                    // Loaded by name, so this class is resolved only when this branch runs.
                    Class managerClass = Class.forName("com.evmeRen.superlight.ui.ViewManagerNew");
                    viewManagerConstructor = managerClass.getConstructor(
                            new Class[]{ Activity.class, boolean.class });
                }

            	viewManager = (OverlayHostLayout)viewManagerConstructor.newInstance(
                        new Object[]{ this, useViewManager });
            } catch (Exception ex) {
            }
        } else {
            viewManager = new FadeTransitionManager(this, useViewManager);
        }

        // The manager becomes the entire content view, and initialize is called only after it has
        // been attached.
        setContentView(viewManager);
        viewManager.initialize();
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// When the manager builds its own menu, true is returned at once and the default menu
		// handling is skipped.
		return viewManager.onCreateMenu(menu) ? true : super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDestroy() {
    	// Tear-down comes before the field is cleared, and startActivity checks for null so that
    	// calls made after this point still go to the platform.
    	viewManager.tearDown();
    	viewManager = null;
    	
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Eclair there is no onBackPressed, so here the back key is handled through
        // onKeyDown instead.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && AndroidUtils.getSdkVersion() < Build.VERSION_CODES.ECLAIR) {
            // A repeat count of 0 means only the first event of a held key reaches confirmExit.
            if (event.getRepeatCount() == 0) {
                if (viewManager.confirmExit()) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item toggles the settings panel, whatever its id.
        return viewManager.toggleSettingsPanel();
    }

    @Override
    public void onPause() {
        // The manager pauses before the activity does, and onResume below does the reverse, so the
        // manager is active only while the activity is.
        viewManager.onPause();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The options menu is shown only while the shown view has settings.
        return !viewManager.hasSettingsMenu() ? false : super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The state given here is the same Bundle that saveState filled in onSaveInstanceState.
        viewManager.restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        viewManager.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        viewManager.trackLaunch();
    }

    @Override
    public void onStop() {
        // The manager is stopped before super.onStop, which mirrors onStart, where trackLaunch
        // runs after super.onStart.
        viewManager.onStopActivity();
        super.onStop();
    }

    @Override
    public void startActivity(Intent i) {
        // Intents go to the platform only if the manager does not take them, or if there is no
        // manager, as before onCreate has set it or after onDestroy.
        if (viewManager == null || !viewManager.handleLaunchIntent(i)) {
        	super.startActivity(i);
        }
    }
}
