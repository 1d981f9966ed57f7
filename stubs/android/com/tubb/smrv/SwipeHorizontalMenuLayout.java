// Stand-in for the library class com.tubb.smrv.SwipeHorizontalMenuLayout, which no registry serves: a small
// working replacement with only the members the app calls.
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A list row whose content view slides left to show the menu on its right. The children are found by the ids
 * smContentView and smMenuViewRight; the menu is laid out just past the right edge and shown by scrolling.
 */
public class SwipeHorizontalMenuLayout extends FrameLayout {

    private static final int DEFAULT_DURATION = 250;

    private final OverScroller scroller;
    private final int touchSlop;
    private View contentView;
    private View menuView;
    private boolean swipeEnable = true;
    private boolean dragging;
    private float downX, downY, lastX;

    public SwipeHorizontalMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the content view and the right-hand menu are looked up here. The library also takes
        // a left-hand menu with the id smMenuViewLeft and can swipe it open from the other side.
        // This stub does neither, so such a view stays wherever the frame layout places it.
        contentView = findViewById(org.caltetor.app.R.id.smContentView);
        menuView = findViewById(org.caltetor.app.R.id.smMenuViewRight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (menuView != null) {
            int x = getWidth();
            menuView.layout(x, menuView.getTop(), x + menuView.getMeasuredWidth(), menuView.getBottom());
        }
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    /** Opens the right-hand menu. */
    public void smoothOpenEndMenu() {
        scrollWithin(menuWidth(), DEFAULT_DURATION);
    }

    /** Closes the menu; a duration of 0 closes it at once. */
    public void smoothCloseMenu(int duration) {
        scrollWithin(0, duration);
    }

    private int menuWidth() {
        return menuView == null ? 0 : menuView.getWidth();
    }

    private void scrollWithin(int targetX, int duration) {
        scroller.forceFinished(true);
        if (duration <= 0) {
            scrollTo(targetX, 0);
        } else {
            scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, duration);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (swipeEnable && contentView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(ev.getX());
                }
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && swipeEnable && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getScrollX() > menuWidth() / 2) {
                        smoothOpenEndMenu();
                    } else {
                        smoothCloseMenu(DEFAULT_DURATION);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        scroller.forceFinished(true);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
