/*
 * Activity that starts with useViewManager false and then moves its manager straight to a newly
 * created WidgetConfiguration view.
 */
package com.evmeRen.superlight;

import android.os.Bundle;

import com.evmeRen.superlight.views.widget.WidgetConfiguration;

public class WidgetConfigure extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        // This must be set before super.onCreate, because the manager is built there from this
        // field's value.
        useViewManager = false;
        
        super.onCreate(bundle);
        
        viewManager.transitionTo(
        		viewManager.createViewOfClass(WidgetConfiguration.class),
        		0,
        		1, null, null);
    }
}
