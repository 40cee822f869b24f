/*
 * Watches touches on a web view without consuming them: it stores the point where a finger presses
 * and where it lifts, then tells one registered listener whether the finger moved up or down by
 * more than 20 pixels.
 */
package com.sk.xld.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollWebView extends WebView {   public static final String TAG = "ScrollWebView";
private OnScrollListener onScrollListener;
Context context;
public ScrollWebView(Context context) {
 super(context);
 this.context=context;
}
public ScrollWebView(final Context context, final AttributeSet attrs) {
 super(context, attrs);
 this.context=context;
}

public interface OnScrollListener{
void onTouchUp();
void onTouchDown();
}

/**
 * Press and release coordinates in view pixels; each gesture overwrites them.
 */
float y1=0;float y2=0;
float x1=0;float x2=0;

@Override
public boolean dispatchTouchEvent(MotionEvent event) {
    if(event.getAction() == MotionEvent.ACTION_DOWN){
        x1 = event.getX();
        y1 = event.getY();
    }
    if(event.getAction() == MotionEvent.ACTION_UP){
        x2 = event.getX();
        y2 = event.getY();
        // vertical swipe of more than 20 px reports its direction
        if (onScrollListener != null) {
            // Example: pressing at y=300 and lifting at y=250 gives 50, so onTouchUp fires. Moves
            // of 20 or less fire neither callback.
            if(y1 - y2 > 20.0F ){
            	onScrollListener.onTouchUp();
            }else if (y2 - y1 > 20.0F ){
            	onScrollListener.onTouchDown();
            }
        }
    }
    // Passing every event to WebView keeps normal scrolling and clicks working.
    return super.dispatchTouchEvent(event);
}
/**
 * Passing null stops callbacks, since release checks for null.
 */
public void setOnScrollListener(OnScrollListener onScrollListener) {
 this.onScrollListener = onScrollListener;
}

}
