/*
 * Image view that handles pan and pinch-zoom itself through mMatrix. On the first touch it adopts
 * the matrix produced by the layout's scale type and counts its scale as 1x. Each move then
 * updates the matrix, clamps zoom to 1 to 4 times, and lets keepInScreen shift the image back. A
 * gesture with no pan and no second finger still ends in performClick.
 */
package com.sk.xld.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可单指拖动、双指缩放（1～4倍）的图片控件，图片不拖出屏幕；未移动的点击仍触发 OnClickListener
 */
public class ZdpImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private Activity mActivity;
	/**
	 * Bounds used by keepInScreen; zero falls back to the view's own width or height.
	 */
	private int screen_W, screen_H;
	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	/**
	 * Matrix scale at takeover, treated as 1x.
	 */
	private float mBaseScale;
	private float mLastX, mLastY, mLastDist;
	private boolean mMoved;

	public ZdpImageView(Context context) {
		super(context);
	}

	public ZdpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (getScaleType() != ScaleType.MATRIX) {
			// 从布局给定的显示方式接手，以当前大小为 1 倍
			mMatrix.set(getImageMatrix());
			mBaseScale = getScale();
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(mMatrix);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastDist = spacing(event);
			// A second finger marks the gesture as moved so that release does not click.
			mMoved = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Continues panning from the finger that stays down, so the image does not jump to the
			// lifted finger's spot.
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(rest);
			mLastY = event.getY(rest);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float dist = spacing(event);
				// Zoom relative to base, times the pinch ratio, then clamped. Example: base 0.5,
				// scale 1.0 and spacing 100 to 150 give 3, so the factor is 3 * 0.5 / 1.0 = 1.5;
				// spacing 300 would give 6, clamped to 4, factor 2.
				float scale = Math.max(1f, Math.min(MAX_SCALE, getScale() / mBaseScale * dist / mLastDist));
				float factor = scale * mBaseScale / getScale();
				mMatrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				mLastDist = dist;
			} else {
				float dx = event.getX() - mLastX;
				float dy = event.getY() - mLastY;
				// Until the first movement, drags shorter than the touch slop are ignored so that
				// a tap stays a click.
				if (!mMoved && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					break;
				}
				mMoved = true;
				mMatrix.postTranslate(dx, dy);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			keepInScreen();
			setImageMatrix(mMatrix);
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				performClick();
			}
			break;
		}
		// Consumes every event so the rest of the gesture arrives here.
		return true;
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	/** 图片小于屏幕时不出屏幕，大于屏幕时不露出空白 */
	private void keepInScreen() {
		RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		mMatrix.mapRect(rect);
		mMatrix.postTranslate(offset(rect.left, rect.right, screen_W > 0 ? screen_W : getWidth()),
				offset(rect.top, rect.bottom, screen_H > 0 ? screen_H : getHeight()));
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			// Example on a 1080 side: a 500-wide image at left -20 shifts by +20. A 2000-wide
			// image at left 10 shifts by -10, and at right 1000 it shifts by 80.
			return start < 0 ? -start : end > size ? size - end : 0;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
