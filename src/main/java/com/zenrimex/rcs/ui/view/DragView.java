/*
 * Lets a floating window be dragged around the screen. It must be added through WindowManager with
 * WindowManager.LayoutParams, because dispatchTouchEvent casts its layout params to that type and
 * moves the window by updating their x and y from raw screen coordinates. Events still pass to the
 * children afterwards. Once the finger has moved more than 10 pixels from the down point, move
 * events are turned into cancels so the children don't treat the drag as a tap.
 */
package com.zenrimex.rcs.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class DragView extends LinearLayout {
    private WindowManager windowManager;
    /**
     * The window position minus the finger's raw position at touch-down. Adding it to later raw
     * coordinates keeps the original grab point under the finger.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private Point downPoint = new Point();
    private Point lastPoint = new Point();
    private Point localPoint = new Point();

    public DragView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        // getParent is null until the view is attached, so no layout cast or window update is
        // tried before then.
        if (getParent() != null) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Example: the window is at x 50 and the finger at raw x 80, so offsetX is
                    // -30. When the finger moves to 120 the window goes to 90, still 30 pixels
                    // left of the finger.
                    offsetX = layoutParams.x - x;
                    offsetY = layoutParams.y - y;
                    downPoint.x = x;
                    downPoint.y = y;
                    lastPoint.x = x;
                    lastPoint.y = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel apply the final position once more, then clear the offsets for
                    // the next gesture.
                    int x0 = x + offsetX;
                    int y0 = y + offsetY;
                    layoutParams.x = x0;
                    layoutParams.y = y0;
                    if (getParent() != null) {
                        windowManager.updateViewLayout(this, layoutParams);
                    }
                    offsetX = 0;
                    offsetY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int xm = x + offsetX;
                    int ym = y + offsetY;
                    lastPoint.x = x;
                    lastPoint.y = y;
                    localPoint.x = (int) ev.getX();
                    localPoint.y = (int) ev.getY();
                    layoutParams.x = xm;
                    layoutParams.y = ym;
                    if (getParent() != null) {
                        windowManager.updateViewLayout(this, layoutParams);
                    }
                    break;
            }
        }
        // Example: a down at (100, 100) and a move to (105, 112) give a y distance of 12, which is
        // over 10, so this move reaches the children as a cancel. A later release then cannot
        // count as a click.
        if (action == MotionEvent.ACTION_MOVE) {
            if (Math.abs(lastPoint.x - downPoint.x) > 10
                    || Math.abs(lastPoint.y - downPoint.y) > 10) {
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
