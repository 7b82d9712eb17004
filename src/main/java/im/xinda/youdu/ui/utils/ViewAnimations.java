/*
 * Runs view effects through Android view animations and per-frame callbacks: fades, slides,
 * scales, a zoom between rectangles, image-matrix interpolation and stepped colour changes. The
 * colour helpers form a self-rescheduling chain. Each call works out the next colour and posts a
 * step 17 ms later; that step applies the colour and calls back with one step fewer, until the
 * count reaches zero. The hide variants set the view GONE once the animation ends, because a view
 * animation does not keep its end state by default and the view would otherwise show again.
 */
package im.xinda.youdu.ui.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public abstract class ViewAnimations {

	public static void animateBackgroundColor(final View view, int fromColor, final int toColor, int steps) {
		if (steps == 0) {
			return;
		}
		
	    // Each channel moves 1/steps of the remaining distance, using integer division, so the
	    // final step lands exactly on toColor. For example, red 0 to 255 over 3 steps gives
	    // 255-255*2/3=85, then 255-170*1/2=170, then 255-85*0/1=255.
	    int a = Color.alpha(toColor) - (Color.alpha(toColor) - Color.alpha(fromColor)) * (steps - 1) / steps;
	    int r = Color.red(toColor) - (Color.red(toColor) - Color.red(fromColor)) * (steps - 1) / steps;
	    int g = Color.green(toColor) - (Color.green(toColor) - Color.green(fromColor)) * (steps - 1) / steps;
	    int b = Color.blue(toColor) - (Color.blue(toColor) - Color.blue(fromColor)) * (steps - 1) / steps;
	    int color = Color.argb(a, r, g, b);
	    
	    // With a null view nothing is posted, so the chain stops here.
	    if(view != null)
	    	view.postDelayed(() -> stepBackgroundColor(view, color, toColor,steps), 17);
	}
	

	public static void animateColorFilter(final ImageView view, int fromColor, final int toColor, int steps) {
		if (steps == 0) {
			return;
		}
		
	    // Uses the same stepping as the background version, but applies the result to the image's
	    // colour filter.
	    int a = Color.alpha(toColor) - (Color.alpha(toColor) - Color.alpha(fromColor)) * (steps - 1) / steps;
	    int r = Color.red(toColor) - (Color.red(toColor) - Color.red(fromColor)) * (steps - 1) / steps;
	    int g = Color.green(toColor) - (Color.green(toColor) - Color.green(fromColor)) * (steps - 1) / steps;
	    int b = Color.blue(toColor) - (Color.blue(toColor) - Color.blue(fromColor)) * (steps - 1) / steps;
	    int color = Color.argb(a, r, g, b);

	    if(view != null)
	    	view.postDelayed(() -> stepColorFilter(view, color, toColor,steps), 17);
	}
	
	
	private static void stepBackgroundColor(final View view, final int color, final int toColor, final int steps) {
		view.setBackgroundColor(color);
    	// Passing the colour just applied as the new start makes each step interpolate from where
    	// the previous one landed.
    	animateBackgroundColor(view, color, toColor, steps - 1);
	}
	

	private static void stepColorFilter(final ImageView view, final int color, final int toColor, final int steps) {
		view.setColorFilter(color);
    	animateColorFilter(view, color, toColor, steps - 1);
	}


	/**
	 * Moves the image matrix from one matrix to the other over 200 ms, value by value.
	 */
	public static void animateImageMatrix(Context context, final ImageView view, Matrix from, Matrix to) {
		// Both matrices are flattened to their 9 values. Each frame interpolates every value
		// linearly by the animated fraction, reusing one Matrix and one array rather than
		// allocating new ones per frame.
		final float[] start = new float[9];
		final float[] end = new float[9];
		from.getValues(start);
		to.getValues(end);
		final Matrix matrix = new Matrix();
		final float[] values = new float[9];
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
		animator.addUpdateListener(animation -> {
			float f = (float) animation.getAnimatedValue();
			for (int i = 0; i < 9; i++) {
				values[i] = start[i] + (end[i] - start[i]) * f;
			}
			matrix.setValues(values);
			view.setImageMatrix(matrix);
		});
		animator.start();
	}


	public static void fadeIn(View view, long duration) {
		if(view == null)
			return;

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
	
	
	public static void fadeInWithListener(View view, long duration, Animation.AnimationListener listener) {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}


	public static void fadeOutAndHide(final View view, long duration) {
		fadeOutWithListener(view, duration, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) { 
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
			
		}) ;
	}
	

	public static void fadeOutWithListener(View view, long duration, Animation.AnimationListener listener) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}


	public static void animateBackgroundColorFor(View view, int fromColor, int toColor, long duration) {
		// The start colour is applied at once, so it is already showing during the first 17 ms
		// wait.
		view.setBackgroundColor(fromColor);
		// The cast binds before the division, so the duration is split into whole 17 ms steps: 300
		// ms gives 17 steps, and anything under 17 ms gives 0 steps, leaving only fromColor set.
		animateBackgroundColor(view, fromColor, toColor, (int)duration/17);
	}
	
	
	public static void slideInFromBottom(View view, long duration) {
		// The view starts one full view height below its place (Y offset 1, relative to itself)
		// and slides up to its layout position.
		Animation animation = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 1f,
			TranslateAnimation.RELATIVE_TO_SELF, 0);
		animation.setDuration(duration);
		view.startAnimation(animation);
  }
	
	public static void slideOutToBottomAndHide(final View view, long duration) {
		view.setFocusable(true);
		Animation animation = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 1f);
		animation.setDuration(duration);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}

		});
		view.startAnimation(animation);
  }
	

	public static void animateColorFilterFor(ImageView view, int fromColor, int toColor, long duration) {
		view.setColorFilter(fromColor);
		animateColorFilter(view, fromColor, toColor, (int)duration/17);
	}
	
	public static void fadeInDefault(View view) {
		// Scales the view from 0 to full size about its centre over 200 ms; the alpha does not
		// change.
		scaleIn(view, 200);
	}
	
	public static void scaleIn(View view, long duration) {
		scaleAnimate(view, 0.0f, 1.0f, duration);
	}

	public static void scaleAndFadeOut(View view, long duration, Animation.AnimationListener listener) {
		// The set shares one interpolator: it shrinks the view to 60% about its centre while
		// fading it to 40% opacity. The duration set on the set applies to both animations.
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		set.addAnimation(animation);

		AlphaAnimation alpha = new AlphaAnimation(1f, 0.4f);
		set.addAnimation(alpha);
		set.setDuration(duration);
		set.setAnimationListener(listener);
		view.startAnimation(set);
	}
	
	public static void zoomBetweenRects(View view,Rect fromRect,Rect toRect,int toWidth,int toHeight,
	    long duration,boolean out,Animation.AnimationListener listener){
	  
	  // Fits content of aspect toWidth:toHeight inside toRect, letterboxed. It then picks a scale
	  // and pivot so that scaling maps this fitted box onto fromRect.
	  int fromWidth = fromRect.right - fromRect.left ;
	  int fromHeight = fromRect.bottom - fromRect.top;
	  int viewWidth = toRect.right - toRect.left ;
	  int viewHeight = toRect.bottom - toRect.top ;
	  
	  if(toWidth==0||toHeight==0){
	    toWidth = viewWidth;
	    toHeight = viewWidth ;
	  }
	  
	  float aspectRatio = toWidth*1.0f/toHeight ;
	  
	  int dstWidth ;
	  int dstHeight ;
	  
	  PointF startPoint = new PointF();
	  // Comparing cross-products avoids dividing. If the content is relatively wider than the
	  // view, it fills the full width and is centred vertically; otherwise it fills the full
	  // height and is centred horizontally.
	  if((toWidth*viewHeight)>=(toHeight*viewWidth)){
	    // 限制宽度
	    dstWidth = viewWidth ;
	    dstHeight = (int) (dstWidth/aspectRatio) ;
	    startPoint.set(0, (viewHeight-dstHeight)/2f);
	  }else {
	    // 限制高度
	    dstHeight = viewHeight ;
	    dstWidth = (int) (dstHeight*aspectRatio) ;
      startPoint.set((viewWidth-dstWidth)/2f, 0);
	  }
	  
	  float scaleX = fromWidth*1.0f/dstWidth ;
	  float scaleY = fromHeight*1.0f/dstHeight ;
	  
	  // Scaling by s about pivot p maps x to p+s(x-p). Requiring startPoint to land on fromRect's
	  // corner gives p=(from-s*start)/(1-s), which is then divided by the view size for
	  // RELATIVE_TO_SELF. For example, with a 1000x2000 view, 1000x500 content and fromRect
	  // (100,200)-(300,300): the fit is 1000x500 at y 750, the scale is 0.2, pivotX=0.125 and
	  // pivotY=62.5/2000, and 750 maps to 62.5+0.2*687.5=200.
	  float pivotX = ((fromRect.left-startPoint.x*scaleX)/(1f-scaleX))/viewWidth;
	  float pivotY = ((fromRect.top-startPoint.y*scaleY)/(1f-scaleY))/viewHeight;
	  
	  Animation animation ;
	  // Zooming in grows from the fromRect-sized scale up to full size; zooming out runs the same
	  // scale in reverse.
	  if(!out){
      animation = new ScaleAnimation(scaleX, 1f, scaleY, 1f, 
          ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
    }else {
      animation = new ScaleAnimation(1f, scaleX, 1f, scaleY, 
          ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
    }

	  animation.setDuration(duration);
	  animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
	
	public static void slideInFromRight(View view, long duration) {
		// The view is made visible first, so the slide shows even if it was hidden; it enters from
		// one view width to the right.
		view.setVisibility(View.VISIBLE);
		Animation animation = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 1f,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
	

	public static void slideOutToRightAndHide(final View view, long duration) {
		slideOutToRight(view, duration, new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
	}
	

	public static void slideOutToRight(View view, long duration, Animation.AnimationListener listener) {
		// The view is forced visible so the slide-out plays; hiding it afterwards is left to the
		// listener.
		view.setVisibility(View.VISIBLE);
		Animation animation = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 1f,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}


	public static void slideInFromTop(View view, long duration) {
		view.setVisibility(View.VISIBLE);
		// The view starts one full view height above its place and slides down into position.
		Animation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	public static void slideOutToTopAndHide(final View view, long duration) {
		slideOutToTop(view, duration, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
	}

	public static void slideOutToTop(View view, long duration, Animation.AnimationListener listener) {
		view.setFocusable(true);
		// The view moves up by its own height; unlike slideOutToRight, this method does not change
		// visibility.
		Animation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1f);
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
	
	
	public static void scaleAnimate(View view, float fromScale, float toScale, long duration) {
		// Applies the same scale to X and Y, about the view's centre.
		Animation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
	
	
}
