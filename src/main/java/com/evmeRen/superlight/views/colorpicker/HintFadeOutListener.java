/*
 * Ties a TutorialHintView's fade-out to its removal: once the animation ends, a RemoveViewTask
 * built from this listener is posted to the hint view, and through the listener it reaches both
 * the owner and the layout given here.
 */
package com.evmeRen.superlight.views.colorpicker;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

final class HintFadeOutListener implements Animation.AnimationListener
{
	final TutorialHintView owner;
	final RelativeLayout layout;

	HintFadeOutListener(TutorialHintView owner, RelativeLayout layout)
	{
		this.owner = owner;
		this.layout = layout;
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		// Removal is posted so the view is not detached from its parent while the animation end is
		// still being dispatched.
		owner.post(new RemoveViewTask(this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
	}
}
