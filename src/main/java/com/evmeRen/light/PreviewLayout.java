package com.evmeRen.light;

import android.content.Context;
import android.widget.FrameLayout;

final class PreviewLayout extends FrameLayout {
    public PreviewLayout(Context context) {
        super(context);
    }
    
    @Override
    protected final void onSizeChanged(int w, int h, int old_w, int old_h) {
        super.onSizeChanged(w, h, old_w, old_h);
        
        // push the child into the bottom-right corner, leaving only a few pixels inside
        setPadding(w - 3, h - 2, 0, 0);
    }
}
