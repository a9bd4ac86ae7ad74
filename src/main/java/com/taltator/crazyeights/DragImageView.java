package com.taltator.crazyeights;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.taltator.crazyeights.game.Utils;

/**
 * A draggable thumb that reports a horizontal scroll in 0..1 and keeps moving with decaying
 * inertia after release.
 */
public class DragImageView extends ImageView {
	
	public interface OnScrollListener {
		/** The scroll value between 0 and 1. */
		void onScroll(float scroll);
	}
	
	// horizontal scroll
	private static final float SCROLL_DEFAULT_POSITION = 0.5f;
	
	// the scroll is synchronized by touch coordinates
	private float touchStart;
	private int maxScroll;
	private float scrollStart = SCROLL_DEFAULT_POSITION;
	private float scroll = SCROLL_DEFAULT_POSITION;
	/**
	 * By default a 320-pixel drag covers the whole 0..1 range.
	 */
	private float touchScale = 1f / 320f;
	private OnScrollListener onScrollListener;
	
	// scroll inertia
	private static final float FLING_STOPPING_DURATION_SECONDS = 1.0f;
	private float scrollVelocity = 0.0f;
	private float flingTimeRemaining = -1;
	private long time;
	
	private FadeAnimation fadeAnimation = new FadeAnimation(500);
	
	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/** Choose a multiplier that is used to shift the scroll in relation to user's horizontal touch move. */
	public void setScrollScale(float scale) {
		this.touchScale = scale;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	final int action = event.getAction();
    	boolean handled = true;

    	switch (action) {
    	
    	case MotionEvent.ACTION_DOWN:
    		// A new touch cancels any running fling, because computeScroll only advances while
    		// flingTimeRemaining >= 0.
    		touchStart = event.getX();
    		scrollStart = scroll;
    		scrollVelocity = 0.0f;
    		flingTimeRemaining = -1;
    		// The start time is used on ACTION_UP for the gesture duration; ACTION_UP then sets it
    		// to the release time, which computeScroll takes as the last frame time.
    		time = System.currentTimeMillis();
    		fadeAnimation.fadeIn();
    		startAnimation(fadeAnimation);
    		break;
    		
    	case MotionEvent.ACTION_MOVE:
    		updateScroll(event.getX() - touchStart, touchScale);
    		// the move is passed on to the default handling as well
    		handled = super.onTouchEvent(event);
    		break;
    		
    	case MotionEvent.ACTION_UP:
    		updateScroll(event.getX() - touchStart, touchScale);
    		float dt = (System.currentTimeMillis() - time) * 0.001f;
    		time = System.currentTimeMillis();
    		float dx = scroll - scrollStart;			
    		// Example: 0.3 of scroll range in 0.5 s gives a velocity of 0.6 per second.
    		scrollVelocity = dx / dt;
    		flingTimeRemaining = FLING_STOPPING_DURATION_SECONDS;
    		fadeAnimation.fadeOut();
    		startAnimation(fadeAnimation);
    		break;

    	default:
    		handled = super.onTouchEvent(event);
		}
    	
    	return handled;
    }
	
	private int getMaxScroll() {
		Drawable thumb = getDrawable();
		// Requires a drawable to be set. The result is never negative, even when the thumb is
		// wider than the view.
		return Math.max(getMeasuredWidth() - thumb.getMinimumWidth(), 0);
	}
	
	private void updateScroll(float dx, float scale) {
		scroll = scrollStart + dx * scale;
		scroll = Utils.clamp(scroll, 0, 1);
		int actualScroll = (int) (scroll * maxScroll);
		// A negative scroll offset shifts the thumb right. Example: maxScroll 200 and scroll 0.5
		// give scrollTo(-100).
		scrollTo(-actualScroll, getScrollY());
		if (onScrollListener != null) {
			onScrollListener.onScroll(scroll);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// maxScroll depends on the measured width, so it is recomputed here and the current
		// position is re-applied in pixels.
		maxScroll = getMaxScroll();
		updateScroll(0f, 1f);
		fadeAnimation.fadeOut();
		startAnimation(fadeAnimation);
	}
	
	/** Reset the scroll to the default position. */
	public void resetScroll() {
		scroll = SCROLL_DEFAULT_POSITION;
		scrollStart = scroll;		
		updateScroll(0f, 1f);
	}
	
	/** Scroll immediately to the given position, with neither inertia nor elastic transition. */
	public void scrollTo(float scroll) {
		this.scroll = Utils.clamp(scroll, 0, 1);
		scrollStart = scroll;		
		updateScroll(0f, 1f);
	}
	
	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		
		if (flingTimeRemaining >= 0) {
			long newTime = System.currentTimeMillis();
			float dt = (newTime - time) * 0.001f;
			time = newTime;
			flingTimeRemaining -= dt;
			// The squared scale gives a quadratic ease-out. With 0.5 s left, the step is scaled by
			// 0.25.
			float scale = flingTimeRemaining / FLING_STOPPING_DURATION_SECONDS;
			if (scale < 0) {
				scale = 0;
			}
			// Each frame's step builds on the current position, so the offsets accumulate.
			scrollStart = scroll;			
			updateScroll(scrollVelocity * dt * scale * scale, 1.0f);
			// Invalidating schedules another computeScroll, which keeps the fling running until
			// its time runs out.
			invalidate();
		}
	}
}
