/*
 * Only a first launch reaches viewManager.restoreState(null) here. viewManager comes from
 * BaseActivity and is used only after super.onCreate has returned.
 */
package com.evmeRen.superlight;

import android.os.Bundle;

/**
 * The launcher activity and primary view host. A saved state is restored by
 * onRestoreInstanceState; a fresh start hands the launch intent to the view manager, which shows
 * the view named by tf_load or the startup view.
 */
public class MainActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            viewManager.restoreState(null);
        }
    }
}
