/*
 * Merges optional alpha, scale, translate and rotate animations into one AnimationSet, then plays
 * it on a view. The setters only store values in fields. Nothing reaches the set until
 * startAnimation, so every setter must run before it. startAnimation adds whichever parts were
 * configured and applies duration, offset, repeat mode, an endless repeat count and the
 * interpolator to the whole set. It forwards the set's start, repeat and end events, with the
 * animated view, to an optional OnAnimAnimationListener.
 */
package app.View;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class Anim {
		 /**
		  * Built in the constructor with shareInterpolator true, so every child added later runs
		  * under the one interpolator that startAnimation applies.
		  */
		 private AnimationSet mAnimation = null;
		 private TranslateAnimation mTranslateAnimation = null;
		 private AlphaAnimation mAlphaAnimation = null;
		 private ScaleAnimation mScaleAnimation = null;
		 private RotateAnimation mRotateAnimation = null;
		 /**
		  * Stays null until setInterpolator runs; startAnimation hands it to the set as it is.
		  */
		 private Interpolator mInterpolator = null;
		 /**
		  * Defaults to Animation.RESTART; Animation.REVERSE makes every other cycle play
		  * backwards.
		  */
		 private int mRepetMode = Animation.RESTART;
		 private long mDuration = 500;
		 private long mOffset = 0;
		 
		 private final Context hContext;
		 
		 private OnAnimAnimationListener mOnAnimAnimationListener = null;
		 
		 public Anim(Context context)
		 {
			 hContext = context;
			 mAnimation = new AnimationSet(true);
		 }
		 
		 public void setDuration(long duration)
		 {
			mDuration = duration;
		 }
		 
		 public void setStartOffset(long offset)
		 {
			 mOffset = offset;
		 }
		 
		 public void setScaleAnimation(float fromX, float toX, float fromY, float toY)
		 {
			 // Without pivot arguments ScaleAnimation scales around pivot 0,0, the view's top-left
			 // corner.
			 mScaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY);
		 }
		 
	     public void setScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)
	     {
	    	// For example, RELATIVE_TO_SELF with 0.5f on both axes scales around the view's
	    	// centre.
	    	mScaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
	     }
		 
		 public void setTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta)
		 {
			 mTranslateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		 }

	     public void setAlphaAnimation(float fromAlpha, float toAlpha)
	     {
	    	mAlphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
	     }
		 
		 public void setRotateAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY)
		 {
			 mRotateAnimation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY); 
		 }
		 
		 public void setInterpolator(int res)
		 {
			 // res is an interpolator resource id, such as android.R.anim.accelerate_interpolator,
			 // loaded at once through the stored context.
			 mInterpolator = AnimationUtils.loadInterpolator(hContext, res);
		 }
		 
		 public void setOnAnimationListener(OnAnimAnimationListener listener)
		 {
			 mOnAnimAnimationListener = listener;
		 }
		 
		 public void setRepetMode(int mode)
		 {
			 mRepetMode = mode;
		 }
		 
		 public void startAnimation(final View v)
		 {
			 // Each part joins the set only if its setter ran, so any mix of the four, or none, is
			 // accepted.
			 if(mAlphaAnimation != null)
				 mAnimation.addAnimation(mAlphaAnimation);
			 
			 if(mScaleAnimation != null)
				 mAnimation.addAnimation(mScaleAnimation);
				 
			 if(mTranslateAnimation != null)
				 mAnimation.addAnimation(mTranslateAnimation);
			 
			 if(mRotateAnimation != null)
				 mAnimation.addAnimation(mRotateAnimation);
			 
			 // Fill-after keeps the view in its final transformed state instead of snapping back
			 // when the set stops.
			 mAnimation.setFillAfter(true);
			 mAnimation.setDuration(mDuration);
			 mAnimation.setStartOffset(mOffset);
			 mAnimation.setRepeatMode(mRepetMode);
			 mAnimation.setRepeatCount(Animation.INFINITE);
			 mAnimation.setInterpolator(mInterpolator);
			 
			 // The listener field is read when each event fires, not when the set starts, so a
			 // listener set after start still gets later events; a null listener just drops them.
			 mAnimation.setAnimationListener(new Animation.AnimationListener(){
		        @Override
		        public void onAnimationEnd(Animation arg0) {
		     	    if(mOnAnimAnimationListener != null){
		     	    	mOnAnimAnimationListener.onAnimationEnd(v);
		     	    }   
		        }
		        @Override
		        public void onAnimationRepeat(Animation arg0) { 
			   		if(mOnAnimAnimationListener != null){
			   			mOnAnimAnimationListener.onAnimationRepeat(v);
		     	    }   
		        }
		        @Override
		        public void onAnimationStart(Animation arg0) {
		      		if(mOnAnimAnimationListener != null){
		      			mOnAnimAnimationListener.onAnimationStart(v);
		     	    } 
		        }
			 });
		     v.startAnimation(mAnimation);
		 }
		 
		 public interface OnAnimAnimationListener {
			 public void onAnimationStart(View view);
			 public void onAnimationEnd(View view);
			 public void onAnimationRepeat(View view);
		 }
	}
