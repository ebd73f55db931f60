/*
 * Stand-in for chenupt's DragTopLayout (github.chenupt.dragtoplayout), which is not served. It is
 * not the library's code: a small replacement built on FrameLayout.
 */
package github.chenupt.dragtoplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a top view (first child) above a content view (second child). A vertical drag slides the
 * top view out of sight and lets the content grow into its place, and back; on release it settles
 * fully open or fully closed, whichever is nearer. Child margins are not used.
 */
public class DragTopLayout extends FrameLayout {
    private final int touchSlop;
    private boolean touchMode = true;
    /** How far the top view is slid up, from 0 (open) to its height (closed). */
    private int offset;
    private float downY;
    private float lastY;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @param shouldIntercept true to let this layout take vertical drags, false to leave every
     *                        touch to the content (for example while its list is not at the top)
     */
    public void setTouchMode(boolean shouldIntercept) {
        touchMode = shouldIntercept;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 2) {
            return;
        }
        int innerWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int topHeight = getChildAt(0).getMeasuredHeight();
        offset = Math.max(0, Math.min(offset, topHeight));
        int contentHeight = Math.max(0, innerHeight - (topHeight - offset));
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() < 2) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        View topView = getChildAt(0);
        View content = getChildAt(1);
        int x = getPaddingLeft();
        int y = getPaddingTop() - offset;
        topView.layout(x, y, x + topView.getMeasuredWidth(), y + topView.getMeasuredHeight());
        y += topView.getMeasuredHeight();
        content.layout(x, y, x + content.getMeasuredWidth(), y + content.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchMode || getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Up drags close the top view, down drags open it; only a drag that can move it
                // is taken from the children.
                if (Math.abs(dy) > touchSlop && (dy < 0 ? offset < topHeight() : offset > 0)) {
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchMode || getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                setOffset(offset - Math.round(ev.getY() - lastY));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setOffset(offset * 2 > topHeight() ? topHeight() : 0);
                return true;
            default:
                return true;
        }
    }

    private int topHeight() {
        return getChildAt(0).getMeasuredHeight();
    }

    private void setOffset(int newOffset) {
        newOffset = Math.max(0, Math.min(newOffset, topHeight()));
        if (newOffset != offset) {
            offset = newOffset;
            requestLayout();
        }
    }
}
