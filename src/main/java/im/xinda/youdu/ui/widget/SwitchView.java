/*
 * Draws and animates an on/off toggle: a pill-shaped track with a circular thumb that slides
 * between a closed and an opened position. onSizeChanged derives the geometry and builds the track
 * path, and onDraw uses them on each frame. onTouchEvent, animateTo and setOpened change a state
 * numbered 1 to 4 and two progress values. onDraw lowers both progress values by 0.1 per frame and
 * keeps invalidating until they reach 0. A tap moves the state to 2 or 3 and hands off to an
 * OnStateChangedListener, whose default calls animateTo to finish the change. SavedState keeps the
 * opened flag across instance-state saves.
 */
package im.xinda.youdu.ui.widget;

import app.activity.SdkBootstrap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;

import im.xinda.youdu.R;

public class SwitchView extends View {
    private final int defaultActiveColor;
    private final int defaultInactiveColor;

    private final float aspectRatio; /* origin aspect ratio */
    private final float insetRatio;
    private final AccelerateInterpolator interpolator;

    /* used for drawing */
    private final Paint paint;
    private final Path trackPath;
    private final Path thumbPath;
    private final RectF trackRect;

    //measured size
    private int viewWidth;
    private int viewHeight;
    private boolean hasLayout = false;

    // content location
    private int contentLeft;
    private int contentRight;
    private int contentTop;
    private int contentBottom;

    private float centerX;
    private float centerY;
    private float trackWidth;
    private float trackHeight;
    private float trackLeft;
    private float trackTop;
    private float trackRight;
    private float trackBottom;
    private float trackBorderWidth;

    private float shrinkRatio;
    private float thumbInset;
    private float thumbOffsetY;
    private float closedX;
    private float closedInset;
    private float openedX;
    private float openedInset;
    private float rightEdge;
    private float bottomEdge;
    private float leftEdge;
    private float topEdge;
    private float contentHeight;
    private float knobRadius;
    private float borderWidth;

    /**
     * point state;
     * <p>
     * 1: on closed
     * 2. from closed to opened
     * 3. from opened to closed
     * 4. on opened
     */
    private int state;
    /**
     * Holds the state before the latest change; computeSlideOffset switches on state minus
     * previousState to pick where the thumb starts and ends.
     */
    private int previousState;

    private boolean opened;         //used for switch on or off
    private boolean shadowEnabled;  //used for drawing thumb shadow

    /**
     * Built in onSizeChanged, centred on the thumb at rest in the closed position, and painted
     * under the thumb only when shadowEnabled is set.
     */
    private RadialGradient shadowGradient;

    /**
     * activeColor fills the track and inactiveColor strokes the thumb border while state is 3 or
     * 4.
     */
    private int activeColor;
    private int inactiveColor;

    /* pressed push progress */
    private float pressProgress;

    /* switch on off progress */
    private float slideProgress;

    //interface
    private OnStateChangedListener stateListener = new OnStateChangedListener() {
        @Override
        public void onOpen(SwitchView v) {
            // Default listener: finishes the tap at once, so the state goes from 2 to 4 (or from 3
            // to 1) and the slide animation runs from there.
            animateTo(true);
        }

        @Override
        public void onClose(SwitchView v) {
            animateTo(false);
        }
    };

    /**
     * Kept alongside the View's own listener so onTouchEvent can call it directly on ACTION_UP.
     */
    private View.OnClickListener clickListener;

    /**
     * queries the current state of the switch
     *
     * @return true for opened and false for closed
     */
    public boolean isOpened() {
        return opened;
    }

    /**
     * Animate to another state if needed. Does nothing when the switch is
     * already in the requested state.
     *
     * @param open new state
     */
    public void animateTo(boolean open) {
        // Maps the request onto the stable states, 4 for opened and 1 for closed.
        int newState = open ? 4 : 1;
        if (newState == state) {
            return;
        }

        // The track colour animation (slideProgress) restarts only when moving toward the
        // requested end, from 1 or 2 to 4 or from 4 or 3 to 1; the thumb motion (pressProgress)
        // restarts in every case.
        if (newState == 4 && (state == 1 || state == 2)
                ||
                newState == 1 && (state == 4 || state == 3)) {

            slideProgress = 1.0f;
        }
        pressProgress = 1.0f;
        setState(newState);
    }

    /**
     * Fixes the geometry constants: height is 0.68 of width, and the interpolator uses factor 2,
     * which the platform applies as progress to the fourth power.
     */
    @TargetApi(11)
    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.paint = new Paint();
        this.trackPath = new Path();
        this.thumbPath = new Path();
        this.trackRect = new RectF();
        this.aspectRatio = 0.68f;
        this.insetRatio = 0.10f;
        this.interpolator = new AccelerateInterpolator(2);

        defaultActiveColor = ContextCompat.getColor(SdkBootstrap.getAppContext(), R.color.switchActive);
        defaultInactiveColor = ContextCompat.getColor(SdkBootstrap.getAppContext(), R.color.switchInactive);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.switchView);
        activeColor = ta.getColor(R.styleable.switchView_switchViewActiveColor, defaultActiveColor);
        inactiveColor = ta.getColor(R.styleable.switchView_switchViewInactiveColor, defaultInactiveColor);
        shadowEnabled = ta.getBoolean(R.styleable.switchView_switchViewShadow, true);
        opened = ta.getBoolean(R.styleable.switchView_switchViewOpened, false);
        // Both states start equal, so the first draw takes computeSlideOffset's default case and
        // shows the thumb at rest.
        previousState = state = opened ? 4 : 1;
        ta.recycle();

        // The theme's colorPrimary and colorPrimaryDark replace the colours only when both
        // attributes left the defaults, and each only when its resolved data is a positive int; an
        // exception keeps the current colours.
        if (activeColor == defaultActiveColor && inactiveColor == defaultInactiveColor) {
            try {
                TypedValue colorPrimary = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.colorPrimary, colorPrimary, true);
                if (colorPrimary.data > 0) activeColor = colorPrimary.data;

                TypedValue colorPrimaryDark = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, colorPrimaryDark, true);
                if (colorPrimaryDark.data > 0) inactiveColor = colorPrimaryDark.data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the thumb as a capsule inside trackRect. The left half circle stays at leftEdge,
     * and the right half is pushed right by scale * thumbInset, so scale 0 gives a circle and
     * scale 1 stretches it by about 6.1 px in the 112 x 76 px case. trackRect's top and bottom
     * must already be set by onSizeChanged, because only left and right change here.
     */
    private void updateThumbPath(float scale) {
        thumbPath.reset();

        trackRect.left = leftEdge + borderWidth / 2;
        trackRect.right = rightEdge - borderWidth / 2;
        thumbPath.arcTo(trackRect, 90, 180);

        trackRect.left = leftEdge + (scale * thumbInset) + borderWidth / 2;
        trackRect.right = rightEdge + (scale * thumbInset) - borderWidth / 2;
        thumbPath.arcTo(trackRect, 270, 180);

        thumbPath.close();
    }

    /**
     * Calculate the left slide position offset to draw canvas.
     */
    private float computeSlideOffset(float scale) {
        // Each branch runs linearly from its start at scale 1 to its end at scale 0, where scale
        // is the interpolated pressProgress. A tap that opens goes 1, 2, 4, so the difference is 2
        // and the thumb runs from closedX to openedX (0 to 48 px in the 112 x 76 px case). At
        // scale 0, every branch ending in state 1 gives closedX and every branch ending in 4 gives
        // openedX, so the thumb settles correctly however it got there.
        float offset;
        switch (this.state - this.previousState) {
            case -3: //(opened, closed)
                offset = scale * (openedX - closedX) + closedX;
                break;
            case -2:
                if (state == 1) {
                    offset = scale * (openedInset - closedX) + closedX;
                } else if (state == 2) {
                    offset = scale * (openedX - closedInset) + closedInset;
                } else {
                    offset = 0;
                }
                break;
            case -1:
                if (state == 3) {
                    offset = scale * (openedX - openedInset) + openedInset;
                } else if (state == 1) {
                    offset = closedX;
                } else {
                    offset = 0;
                }
                break;
            case 1:
                if (state == 2) {
                    offset = closedX;
                } else if (state == 4) {
                    offset = scale * (openedInset - openedX) + openedX;
                } else {
                    offset = 0;
                }
                break;
            case 2:
                if (state == 4) {
                    offset = scale * (closedX - openedX) + openedX;
                } else {
                    offset = 0;
                }
                break;
            case 3: //(closed, opened)
                offset = scale * (closedX - openedX) + openedX;
                break;
            default:
                if (state == 1) {
                    offset = closedX;
                } else if (state == 4) {
                    offset = openedX;
                } else {
                    offset = 0;
                }
        }
        // Returned relative to closedX because thumbPath is built at leftEdge, which equals
        // closedX.
        return offset - closedX;
    }

    /**
     * set state and update open status.
     *
     * @param stateVal switch state.
     */
    private void setState(int stateVal) {
        // opened flips only on reaching stable state 4 or 1; the transitional states 2 and 3 leave
        // it unchanged.
        if (!opened && stateVal == 4) {
            opened = true;
        } else if (opened && stateVal == 1) {
            opened = false;
        }

        previousState = state;
        state = stateVal;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry and paths exist only after onSizeChanged found room inside the padding; until
        // then nothing is drawn.
        if (!hasLayout) {
            return;
        }

        // Set on every frame because paint.reset() at the end of onDraw clears it.
        paint.setAntiAlias(true);

        boolean opened_or_opening = (state == 4 || state == 3);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened_or_opening ? activeColor : 0xFFE3E3E3);
        canvas.drawPath(trackPath, paint);

        // Each frame takes 0.1 from both progress values and snaps them to 0 once no more than 0.1
        // (plus 1e-6) is left, so an animation from 1 lasts about ten frames and never goes
        // negative.
        if (slideProgress - 0.1f > 1e-6) {
            slideProgress -= 0.1f;
        } else {
            slideProgress = 0;
        }
        if (pressProgress - 0.1f > 1e-6) {
            pressProgress -= 0.1f;
        } else {
            pressProgress = 0;
        }

        float thumbScaleRatio = interpolator.getInterpolation(slideProgress);
        float thumbScale2Ratio = interpolator.getInterpolation(pressProgress);

        // A white copy of the track, scaled by thumbScale, covers the coloured track. At rest when
        // closed the scale is shrinkRatio (0.95), so only a thin grey rim shows; at rest when
        // opened it is 0, so the whole activeColor track shows.
        float thumbScale = shrinkRatio * (opened_or_opening ? thumbScaleRatio : 1 - thumbScaleRatio);

        // Moves the scaling pivot from the centre (closed at rest) to trackRight - knobRadius
        // (opened at rest).
        float trackX = (opened_or_opening ? (1 - thumbScaleRatio) : thumbScaleRatio) * (trackRight - centerX - knobRadius);
        canvas.save();
        canvas.scale(thumbScale, thumbScale, centerX + trackX, centerY);
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(trackPath, paint);
        canvas.restore();

        /* draw thumb */
        canvas.save();
        // Shadow, body and border share this translation; the shadow sits thumbOffsetY lower, and
        // the translate after it lifts the body back up.
        canvas.translate(computeSlideOffset(thumbScale2Ratio), thumbOffsetY);
        // The stretch follows pressProgress, inverted while the state is 2 or 3.
        updateThumbPath((this.state == 3 || this.state == 2) ? 1.0f - thumbScale2Ratio : thumbScale2Ratio);
        if (shadowEnabled) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF333333);
            paint.setShader(shadowGradient);
            canvas.drawPath(thumbPath, paint);
            paint.setShader(null);
        }

        /* draw thumb shape */
        canvas.translate(0, -thumbOffsetY);
        // Body and border are shrunk to 98% around a point half the track height from the origin.
        canvas.scale(0.98f, 0.98f, this.contentHeight / 2, this.contentHeight / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(thumbPath, paint);

        /* draw thumb border */
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth * 0.5f);
        paint.setColor(opened_or_opening ? inactiveColor : 0xFFBFBFBF);
        canvas.drawPath(thumbPath, paint);
        canvas.restore();
        // Clears the shader, style, stroke width and antialias so the next frame starts from
        // defaults.
        paint.reset();

        /* continue exec animation */
        if (slideProgress > 0.0f || pressProgress > 0.0f) {
            // Keeps requesting frames until both progress values reach 0.
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width;
        int mWidthMode = MeasureSpec.getMode(widthSpec);
        width = MeasureSpec.getSize(widthSpec);
        // Wrap-content width is 56 dp plus horizontal padding, capped by an AT_MOST limit; at
        // density 2 with no padding that is 112 px.
        if (mWidthMode != MeasureSpec.EXACTLY) {
            float density = getResources().getDisplayMetrics().density;
            width = (int) (density * 56.0f + 0.5f) + getPaddingLeft() + getPaddingRight();
            if (mWidthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthSpec));
            }
        }

        int heightModMode = MeasureSpec.getMode(heightSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (heightModMode != MeasureSpec.EXACTLY) {
            // Height follows width with padding included: a width of 112 px gives (int)(112 *
            // 0.68) = 76 px plus vertical padding, capped the same way.
            height = (int) (width * aspectRatio) + getPaddingTop() + getPaddingBottom();
            if (heightModMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightSpec));
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.opened = savedState.opened;
        // Jumps straight to the stable state and leaves previousState and both progress values
        // alone; with pressProgress at 0, computeSlideOffset still lands on the matching rest
        // position.
        this.state = opened ? 4 : 1;
        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.opened = this.opened;
        return ss;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //get measured screen size.
        this.viewWidth = w;
        this.viewHeight = h;
        // Padding must leave a positive width and height, otherwise no geometry is built and
        // onDraw skips drawing.
        this.hasLayout = viewWidth > (this.getPaddingLeft() + this.getPaddingRight())
                && viewHeight > (this.getPaddingTop() + this.getPaddingBottom());

        //init other position properties.
        if (hasLayout) {
            int contentWidth = viewWidth - getPaddingLeft() - getPaddingRight();
            int contentHeight = viewHeight - getPaddingTop() - getPaddingBottom();
            // Fits a box with a 0.68 aspect ratio in the padded area, centred vertically when the
            // area is taller and horizontally otherwise. This local contentHeight is the padded
            // height, while the field of the same name is later set to the track height. For 112 x
            // 76 px, 76.16 is not below 76, so the box is centred horizontally with a zero inset.
            if (contentWidth * aspectRatio < contentHeight) {
                contentLeft = getPaddingLeft();
                contentRight = viewWidth - getPaddingRight();
                contentTop = getPaddingTop() + ((int) (contentHeight - contentWidth * aspectRatio)) / 2;
                contentBottom = getHeight() - getPaddingBottom() - ((int) (contentHeight - contentWidth * aspectRatio)) / 2;
            } else {
                contentLeft = getPaddingLeft() + ((int) (contentWidth - contentHeight / aspectRatio)) / 2;
                contentRight = getWidth() - getPaddingRight() - ((int) (contentWidth - contentHeight / aspectRatio)) / 2;
                contentTop = getPaddingTop();
                contentBottom = getHeight() - getPaddingBottom();
            }

            // The track is inset top and bottom by 9% of the box height, the same amount the
            // shadow is shifted down in onDraw. A 76 px box gives (int)6.84 = 6, so the track runs
            // from 6 to 70 and is 64 px high.
            thumbOffsetY = (int) ((contentBottom - contentTop) * 0.09f);

            // draw position
            this.trackLeft = contentLeft;
            this.trackTop = contentTop + thumbOffsetY;
            this.trackRight = contentRight;
            this.trackBottom = contentBottom - thumbOffsetY;
            this.trackWidth = this.trackRight - this.trackLeft;
            this.trackHeight = this.trackBottom - this.trackTop;

            // used when start animation.
            this.centerX = (trackRight + trackLeft) / 2;
            this.centerY = (trackBottom + trackTop) / 2;

            // thumb
            this.contentHeight = trackBottom - trackTop;
            this.leftEdge = trackLeft;                          // thumb的边界
            this.rightEdge = this.leftEdge + this.contentHeight;
            this.topEdge = this.trackTop;
            this.bottomEdge = this.trackBottom;
            // With the 64 px track: knobRadius 30.4, thumbInset 6.08, borderWidth 3.2, closedX 0,
            // closedInset 6.08, openedX 112 - 64 = 48, openedInset 41.92.
            this.knobRadius = contentHeight / 2f * 0.95f;
            this.thumbInset = knobRadius * 0.2f;
            this.borderWidth = 2 * (contentHeight / 2f - knobRadius);

            // used scale animation
            this.closedX = this.leftEdge;           // thumb drawing coordinate when closed.
            this.closedInset = this.leftEdge + thumbInset;
            this.openedX = this.trackRight - this.contentHeight; // thumb drawing coordinate when opened.
            this.openedInset = this.openedX - thumbInset;

            // scale  animation in thumb
            this.shrinkRatio = 1 - 2 * (contentHeight / 2 - knobRadius) / trackHeight;

            // Background rect
            trackPath.reset();
            RectF trackRectF = new RectF();
            trackRectF.top = this.trackTop;
            trackRectF.bottom = this.trackBottom;
            trackRectF.left = this.trackLeft;
            trackRectF.right = this.trackLeft + trackHeight;
            // The track is a stadium: a left half circle and a right half circle joined by the
            // straight edges that close() adds.
            trackPath.arcTo(trackRectF, 90, 180);
            trackRectF.left = trackRight - trackHeight;
            trackRectF.right = trackRight;
            trackPath.arcTo(trackRectF, 270, 180);
            trackPath.close();

            // Sets trackRect's top and bottom once for updateThumbPath, which rewrites only left
            // and right.
            trackRect.left = leftEdge;
            trackRect.right = rightEdge;
            trackRect.top = topEdge + borderWidth / 2;
            trackRect.bottom = bottomEdge - borderWidth / 2;

            // thumb shadow
            float cx = (rightEdge + leftEdge) / 2,
                    cy = (bottomEdge + topEdge) / 2;
            // The shadow fades from opaque black at the thumb centre to transparent at knobRadius.
            shadowGradient = new RadialGradient(cx, cy, knobRadius, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only when the view is clickable, in state 1 or 4, and with at least
        // one progress value at 0, so a slide started by animateTo finishes before the next tap;
        // any other touch goes straight to View.
        if (isClickable() && (state == 4 || state == 1) && (slideProgress * pressProgress == 0.0f)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Consuming ACTION_DOWN keeps the gesture coming so that ACTION_UP arrives.
                    return true;
                case MotionEvent.ACTION_UP:
                    // Moves to transitional state 2 or 3 and starts the press animation, and the
                    // listener then decides the outcome. With a custom listener the switch stays
                    // in 2 or 3, ignoring taps, until animateTo is called.
                    previousState = state;
                    pressProgress = 1.0f;
                    if (state == 1) { // closed state
                        setState(2);
                        stateListener.onOpen(this);
                    } else if (state == 4) { // opened state
                        setState(3);
                        stateListener.onClose(this);
                    }
                    // Runs after the state listener, so with the default listener isOpened already
                    // shows the new value.
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        clickListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        // Null is rejected because onTouchEvent calls the listener without a check.
        if (listener == null) {
            throw new IllegalArgumentException("empty listener");
        }
        stateListener = listener;
    }

    public void setOpened(boolean flag) {
        // Sets the state without animation: both progress values are zeroed, so onDraw draws the
        // rest position once and stops.
        opened = flag;
        previousState = state;
        state = opened ? 4 : 1;
        pressProgress = 0.0f;
        slideProgress = 0.0f;
        postInvalidate();
    }

    public void setShadow(boolean flag) {
        shadowEnabled = flag;
        invalidate();
    }

    public interface OnStateChangedListener {
        void onOpen(SwitchView v);

        void onClose(SwitchView v);
    }

    @SuppressLint("ParcelCreator")
    static final class SavedState extends BaseSavedState {
        private boolean opened;

        SavedState(Parcelable state) {
            super(state);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads the flag as 1 or 0, in the order writeToParcel wrote it after the superclass
            // data.
            this.opened = in.readInt() == 1;
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.opened ? 1 : 0);
        }
    }

}
