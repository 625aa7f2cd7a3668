/*
 * Base view that fades in or out over 900 ms, and the shown flag keeps repeated calls from
 * restarting a fade. fadeIn reports true through onShownChanged right away. fadeOut reports false
 * only after its animation ends, through FadeOutListener and FadeOutEndTask. A view that is not
 * shown at construction starts invisible.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

public abstract class FadeView extends View {
  private boolean shown;

  public FadeView(Context context, boolean startAtFullAlpha) {
    super(context);
    this.shown = startAtFullAlpha;
    if (!startAtFullAlpha) {
      setVisibility(INVISIBLE);
    }
  }

  protected void onShownChanged(boolean shown) {
  }

  public void fadeIn() {
    if (!shown) {

      shown = true;
      AlphaAnimation animationIn = new AlphaAnimation(0.0f, 1.0f);

      animationIn.setDuration(900L);
      onShownChanged(true);

      startAnimation(animationIn);
      if (getVisibility() != VISIBLE) {
        setVisibility(VISIBLE);
      }

    }
  }

  public void fadeOut() {
    if (shown) {
      shown = false;

      AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
      animation.setDuration(900L);
      animation.setFillAfter(true);
      animation.setAnimationListener(new FadeOutListener(this));
      startAnimation(animation);
    }
  }

  /**
   * Changes only the flag, with no animation, visibility change or onShownChanged call.
   */
  protected final void setShown(boolean shown) {
    this.shown = shown;
  }

  protected final boolean isShownFlag() {
    return shown;
  }
}
