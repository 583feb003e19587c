/*
 * Static helpers that start a one-off translate or fade animation on a view for a given duration.
 */
package viva.reader.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

public class AnimaUtils {
	public static void setTranslet(View v, int fromXDelta, int toXDelta, int fromYDelta, int toYDelta, long durationMillis){
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);  
		animation.setDuration(durationMillis);
		// Fill-after keeps the view drawn at the end offset once the animation finishes.
		animation.setFillAfter(true);
		v.setAnimation(animation);
		v.startAnimation(animation);
	}
	
	public static void setAnim(View v, long durationMillis){
		// Fades from fully transparent to half opacity, and fill-after holds the view at 0.5 alpha
		// afterwards.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.5f);
		alphaAnimation.setDuration(durationMillis);
		alphaAnimation.setFillAfter(true);
		v.setAnimation(alphaAnimation);
		v.startAnimation(alphaAnimation);
	}
	
	public static void setAlphaAnim(View v, long durationMillis){
		// A full fade-in with no fill-after, so when it ends the view is drawn with its own alpha
		// again.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(durationMillis);
		v.startAnimation(alphaAnimation);
		alphaAnimation.setFillBefore(true);
	}
}
