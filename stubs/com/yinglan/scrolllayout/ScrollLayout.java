// Stand-in for the ScrollLayout library's sliding panel: its content shows maxOffset tall when open and
// exitOffset tall when exited (measured up from its bottom edge), or starts minOffset below its top when
// pulled all the way up; it follows a vertical drag and settles at the nearest of those stops.
package com.yinglan.scrolllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ScrollLayout extends FrameLayout {
    private static final int CLOSED = 0;
    private static final int OPEN = 1;
    private static final int EXIT = 2;

    private final int touchSlop;
    private int minOffset;
    private int maxOffset;
    private int exitOffset;
    private boolean supportExit;
    private boolean allowHorizontalScroll;
    private int stop = OPEN;
    private float downX;
    private float downY;
    private float lastY;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public void setIsSupportExit(boolean supportExit) {
        this.supportExit = supportExit;
    }

    /** When true, mostly horizontal drags stay with the children instead of moving the panel. */
    public void setAllowHorizontalScroll(boolean allowHorizontalScroll) {
        this.allowHorizontalScroll = allowHorizontalScroll;
    }

    public void setToOpen() {
        settle(OPEN);
    }

    public void setToExit() {
        settle(EXIT);
    }

    /** The distance from this layout's top to the content's top at the given stop. */
    private int stopTop(int stop) {
        if (stop == CLOSED) {
            return minOffset;
        }
        return getHeight() - (stop == EXIT ? exitOffset : maxOffset);
    }

    private int contentTop() {
        return -getScrollY();
    }

    private void settle(int stop) {
        this.stop = stop;
        scrollTo(0, -stopTop(stop));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        settle(stop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            if (dy > touchSlop && (dy > dx || !allowHorizontalScroll)) {
                lastY = ev.getY();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches above the content go on to the views underneath.
                if (ev.getY() < contentTop()) {
                    return false;
                }
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int bottom = stopTop(supportExit ? EXIT : OPEN);
                int top = (int) Math.max(minOffset, Math.min(bottom, contentTop() + ev.getY() - lastY));
                lastY = ev.getY();
                scrollTo(0, -top);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int nearest = CLOSED;
                for (int s = OPEN; s <= (supportExit ? EXIT : OPEN); s++) {
                    if (Math.abs(stopTop(s) - contentTop()) < Math.abs(stopTop(nearest) - contentTop())) {
                        nearest = s;
                    }
                }
                settle(nearest);
                return true;
        }
        return true;
    }
}
