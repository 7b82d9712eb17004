/*
 * RelativeLayout that draws a growing ripple, either a circle or a scaled bitmap, when it is
 * pressed. ACTION_DOWN fixes a centre and works out the distance the ripple must cover. It then
 * starts a thread that raises rippleRadius frame by frame and posts an invalidate for each frame
 * to a Handler. onDraw reads animating and rippleRadius across the two threads. A listener hears
 * onRippleStart at the press and onRippleEnd once the main animation frames are done.
 */
package im.xinda.youdu.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;

import res.R;

public class RippleRL extends RelativeLayout {

	/**
	 * The default works out to 884 ms, which is 22 frames of 40 ms.
	 */
	private int animationTime = 100 * 8 + 100 - 16;// 动画时间（毫秒)
	private int frameStep = 40;// 动画间隔
	/**
	 * 240 ms, or 6 extra frames that keep drawing after the end callback.
	 */
	private int defaultExtraTime = frameStep * 6;
	private int paintColor;// 波纹颜色
	/**
	 * Volatile because the animation thread writes it while onDraw reads it on the Handler's
	 * thread.
	 */
	private volatile boolean animating = false;

	private Handler handler = new Handler();
	private float rippleY;
	private float rippleX;

	private volatile float rippleRadius;
	private boolean haveAnimation = true;

	private int mode;// 波纹扩散模式,0：匀速扩散 1：加速扩散

	private int startMode; // 0表示从触点出发
	private Bitmap bitmap;
	/**
	 * Added to rippleRadius when drawing. computeRadius subtracts it again, so the drawn edge
	 * reaches the target distance.
	 */
	private int maxRadius;
	private int extraTime = defaultExtraTime;
	private int endDistance;// 波纹结束的距离，-1表示到最远角的距离,-2表示到最远边的距离,-3表示到最近边的距离,其他值为dp
	private int paintStyle;// 填充类型 ,0:填充,1:描边

	private Paint paint;
	private Context context;
	private OnTouchLisener touchListener;
	private PointF touchPoint = new PointF();

	/**
	 * Semi-transparent white ripple over a fully transparent background.
	 */
	public static final int DEFAULT_RIPPLE_COLOR = Color.argb(125, 255, 255, 255);
	public static final int DEFAULT_BACKGROUND_COLOR = Color.argb(0, 0, 0, 0);
	private int backgroundColor;

	public int getExtraTime() {
		return extraTime;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		backgroundPaint.setColor(backgroundColor);
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), backgroundPaint);

		if (animating) {
			if (bitmap == null) {
				// Mode 0 gives frame × ratio. Mode 1 gives the triangular sum × ratio, so each
				// frame grows more than the last.
				float radius = rippleRadius + maxRadius;

				canvas.drawCircle(rippleX, rippleY, radius, paint);

			} else {
				Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				// The bitmap is stretched into a square of side 2 × radius centred on the ripple
				// point.
				Rect dst = new Rect((int) (rippleX - rippleRadius - maxRadius), (int) (rippleY - rippleRadius - maxRadius),
						(int) (rippleX + maxRadius + rippleRadius), (int) (rippleY + maxRadius + rippleRadius));
				canvas.drawBitmap(bitmap, src, dst, paint);
			}
		}

	}

	/**
	 * 构造方法
	 */

	public RippleRL(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// ViewGroups skip onDraw unless this flag is cleared.
		this.setWillNotDraw(false);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ripple_style2);
		mode = a.getInt(R.styleable.ripple_style2_mode2, 1);

		startMode = a.getInt(R.styleable.ripple_style2_startMode2, 0);

		endDistance = a.getInt(R.styleable.ripple_style2_rippleEndDistance2, -1);

		// 填充类型
		paintStyle = a.getInt(R.styleable.ripple_style2_rippleStyle2, 0);
		paintColor = a.getInt(R.styleable.ripple_style2_rippleColor2, DEFAULT_RIPPLE_COLOR);

		animationTime = a.getInt(R.styleable.ripple_style2_rippleAnimationTime2, animationTime);

		extraTime = a.getInt(R.styleable.ripple_style2_extraTime2, defaultExtraTime);

		backgroundColor = a.getInt(R.styleable.ripple_style2_backgroundColor2, DEFAULT_BACKGROUND_COLOR);

		// The value -1 means no image was given, so the ripple is a plain circle.
		int bitmapId = a.getResourceId(R.styleable.ripple_style2_imgResource2, -1);

		a.recycle();

		if (bitmapId != -1) {
			bitmap = ResourceUtils.getBitmap(bitmapId);
		}

		paint = new Paint();
		paint.setStrokeWidth(20);
		paint.setColor(paintColor);
		// The constructor runs before layout, when getWidth and getHeight are still 0, so this
		// evaluates to 0.
		maxRadius = Math.min(this.getWidth(), this.getHeight()) * 2 / 5;
		// 设置填充样式

		if (paintStyle == 0) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}

	}

	/**
	 * Reads no XML attributes, so mode, startMode, endDistance and paintColor keep their field
	 * defaults of 0.
	 */
	public RippleRL(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setWillNotDraw(false);
		paint = new Paint();
		paint.setStrokeWidth(20);
		paint.setColor(paintColor);
	}

	/**
	 * 根据扩散距离计算每帧的半径系数
	 * 
	 * @param distanceLength
	 *            波纹需要扩散的距离
	 */

	private float computeRatio(int distanceLength) {
		// Makes the last main frame land exactly on distanceLength. With n = 22 and d = 253, mode
		// 0 gives 253/22 = 11.5 per frame. Mode 1 gives 2·253/(23·22) = 1, and at frame 22 the sum
		// 22·23/2 = 253, times 1, is 253.
		float ratio = 0;

		switch (mode) {
		case 0:
			ratio = distanceLength * 1.0f;
			ratio = ratio / (toFrameCount(animationTime));
			break;
		case 1:
			ratio = distanceLength * 2.0f;
			ratio = ratio / (toFrameCount(animationTime) + 1);
			ratio = ratio / (toFrameCount(animationTime));
			break;
		default:
			ratio = 20;
			break;
		}
		return ratio;
	}

	/**
	 * 转为帧数
	 */
	private int toFrameCount(int number) {
		// Integer division, so 884 / 40 = 22 and any leftover milliseconds are dropped.
		return (int) (number / frameStep);
	}

	private float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	private float max4(float a, float b, float c, float d) {
		return Math.max(a, Math.max(b, Math.max(c, d)));
	}

	/**
	 * Picks the target distance from endDistance. Example: in a 300×200 view touched at (100,50),
	 * -1 takes the farthest corner, (300,200), at 250. With maxRadius 0 the result is 250.
	 */
	private int computeRadius(float rippleX, float rippleY) {
		float distanceLength = 0;
		if (endDistance == -3 || endDistance == -2) {
			float v1 = Math.abs(rippleX);
			float v2 = Math.abs(this.getHeight() - rippleY);
			float v3 = Math.abs(rippleY);
			float v4 = Math.abs(this.getWidth() - rippleX);

			if (endDistance == -2) {
				// 到最远边的距离
				distanceLength = max4(v1, v2, v3, v4);
			} else {
				// Negating, taking the max and negating again yields the minimum, which is the
				// nearest edge.
				distanceLength = max4(-1 * v1, -1 * v2, -1 * v3, -1 * v4);
				distanceLength = -1 * distanceLength;
			}

		} else if (endDistance == -1) {
			float d1 = distance(rippleX, rippleY, 0, 0);// 左上角
			float d2 = distance(rippleX, rippleY, 0, this.getHeight());// 左下角
			float d3 = distance(rippleX, rippleY, this.getWidth(), this.getHeight());// 右下角
			float d4 = distance(rippleX, rippleY, this.getWidth(), 0);// 右上角

			distanceLength = max4(d1, d2, d3, d4);
		} else {
			distanceLength = DisplayUtils.dpToPx(context, endDistance);
		}

		// The result is the growth still needed beyond maxRadius, never below 0.
		if (distanceLength > maxRadius) {
			return (int) Math.ceil(distanceLength) - maxRadius;
		} else {
			return 0;
		}
	}

	/**
	 * @return 第frame帧时波纹扩散的半径
	 */
	private float computeOffset(int frame, float ratio) {
		float offset = 0;
		switch (mode) {
		case 0:
			offset = frame;
			offset = offset * ratio;
			break;
		case 1:
			// (frame+1)·frame is always even, so this integer division is exact.
			offset = (frame + 1) * frame / 2;// 帧数累加，半径加速增长
			offset = offset * ratio;
			break;
		default:
			offset = 0;
			break;
		}

		return offset;
	}

	private void notifyRippleEnd() {
		touchListener.onRippleEnd();
	}

	private void invalidateFrame() {
		invalidate();
	}

	private void invalidateAfterRipple() {
		invalidate();
	}

	/**
	 * @param frameCount
	 *            总共多少帧
	 * @param exclude
	 *            到达该帧时回调波纹结束
	 */
	private void runRipple(int frameCount, float ratio, final int exclude) {
		// Runs off the UI thread. It only computes values and posts redraws, leaving every
		// invalidate to the Handler.
		int i = 0;
		// i is incremented before use, so frames 1 to frameCount+1 are produced, which is 29 with
		// the defaults.
		while (i <= frameCount) {
			i++;

			rippleRadius = computeOffset(i, ratio);
			handler.post(new Runnable() {

				@Override
				public void run() {
					invalidateFrame();
				}
			});

			// The end callback fires at the last main frame, while the extra frames keep drawing
			// after it.
			if (i == exclude) {
				if (touchListener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyRippleEnd();
						}
					});
				}

			}
			// A hidden view stops the loop early, after the current frame has been posted.
			if (this.getVisibility() != View.VISIBLE) {
				break;
			}

			try {
				// 33 ms of sleep per frame, leaving time for the post and the computation within
				// the 40 ms step.
				Thread.sleep(frameStep - 7);
			} catch (Exception e) {
			}
		}
		// 动画结束后
		animating = false;

		if (this.getVisibility() == View.VISIBLE) {

			handler.post(new Runnable() {
				@Override
				public void run() {
					invalidateAfterRipple();
				}
			});
		}
	}

	private void startRipple(float rippleX, float rippleY) {
		animating = true;

		int distanceLength = computeRadius(rippleX, rippleY);

		final float ratio = computeRatio(distanceLength);
		final int exclude = toFrameCount(animationTime);

		// 22 main frames + 6 extra frames = 28 with the defaults.
		final int frameCount = exclude + toFrameCount(extraTime);

		new Thread(new Runnable() {
			@Override
			public void run() {
				runRipple(frameCount, ratio, exclude);
			}
		}).start();
	}

	Paint backgroundPaint = new Paint();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.touchPoint.x = event.getX();
		this.touchPoint.y = event.getY();
		if (!haveAnimation) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press during an animation is ignored, not restarted.
			if (!animating) {
				if (startMode == 0) {
					this.rippleX = event.getX();
					this.rippleY = event.getY();

				} else if (startMode == 1) {
					// Mode 1 centres the ripple. Any other value besides 0 keeps the previous
					// centre.
					this.rippleX = this.getWidth() / 2f;
					this.rippleY = this.getHeight() / 2f;
				}

				startRipple(this.rippleX, this.rippleY);

				if (touchListener != null) { // 执行触屏波纹效果时，调用touchListener进行处理
					touchListener.onRippleStart();
				}
			}
		}

		// Always false, so touches are not consumed.
		return false;

	}

	/**
	 * 设置动画的时间
	 * 
	 * @param animationTime
	 *            毫秒
	 */
	public void setAnimationTime(int animationTime) {
		this.animationTime = animationTime;
	}

	public void setBackgourndColor(int color) {
		this.backgroundColor = color;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setEndDistance(int endDistance) {
		this.endDistance = endDistance;
	}

	public void setExtraTime(int extraTime) {
		this.extraTime = extraTime;
	}

	public void setHaveAnimation(boolean haveAnimation) {
		this.haveAnimation = haveAnimation;
	}

	public void setMode(boolean colorChange) {
		// true selects accelerating growth (mode 1), and false selects constant speed (mode 0).
		mode = colorChange ? 1 : 0;
	}

	public void setOnTouchListener(OnTouchLisener touchListener) {
		this.touchListener = touchListener;
	}

	public void setPaintColor(int color) {
		this.paintColor = color;
		this.paint.setColor(color);

	}

	public void setPaintStyle(boolean fill) {
		// Changes only the paint. The paintStyle field stays as read from XML.
		if (fill) {
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}

	}

	/**
	 * 设置波纹从触点出发还是从中心点开始
	 * 
	 * @param fromTouchPoint
	 *            true表示从触点出发
	 */
	public void setStartMode(boolean fromTouchPoint) {
		// false selects mode 1, the view centre.
		this.startMode = fromTouchPoint ? 0 : 1;
	}

	/**
	 * 波纹开始与结束的回调
	 */
	public interface OnTouchLisener {
		public void onRippleEnd();

		public void onRippleStart();
	}

}
