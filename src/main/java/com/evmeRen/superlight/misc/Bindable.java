/*
 * Views that ControlPanel places, bound to its DrawableHelper and folded state.
 */
package com.evmeRen.superlight.misc;

import com.evmeRen.helper.DrawableHelper;

public interface Bindable {
    void bind(final DrawableHelper iconUtils, final boolean foldedIfPossible);
}
