/*
 * TextView that meets Bindable with an empty bind, so a bind call changes nothing about the label.
 */
package com.evmeRen.superlight.views;

import android.content.Context;
import android.widget.TextView;

import com.evmeRen.helper.DrawableHelper;
import com.evmeRen.superlight.misc.Bindable;

final class SimpleLabel extends TextView implements Bindable {

        public SimpleLabel(Context context) {
            super(context);
        }



        @Override
        public final void bind(DrawableHelper helper, boolean saveAll) {

        }
    }
