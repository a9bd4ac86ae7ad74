/*
 * Fades a view between transparent and opaque, and lets a fade reverse midway by resuming from the
 * alpha last applied instead of restarting.
 */
package com.taltator.crazyeights;

import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

public class FadeAnimation extends AlphaAnimation
{
	private long duration;
	private float fromAlpha = 0.0f;
	private float toAlpha = 1.0f;
	private float alpha = fromAlpha;

	public FadeAnimation(long duration)
	{
		super(0, 1);
		this.duration = duration;
		setFillAfter(true);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation)
	{
		alpha = fromAlpha + (toAlpha - fromAlpha) * interpolatedTime;
		transformation.setAlpha(alpha);
	}

	public void fadeIn()
	{
		fromAlpha = 0.0f;
		toAlpha = 1.0f;

		float alphaToGo = toAlpha - alpha;
		// The negative start offset skips the share of the fade already covered: with alpha 0.3
		// and duration 1000, fadeIn gets offset 300, so normalized time starts at 0.3.
		int timeOffset = (int)(duration * (1.0f - alphaToGo));

		setDuration(this.duration);
		setStartOffset(-timeOffset);
	}

	public void fadeOut()
	{
		fromAlpha = 1.0f;
		toAlpha = 0.0f;

		float alphaToGo = alpha;
		int timeOffset = (int)(duration * (1.0f - alphaToGo));

		setDuration(this.duration);
		setStartOffset(-timeOffset);
	}
}
