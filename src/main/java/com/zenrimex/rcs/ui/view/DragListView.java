/*
 * Lets rows be reordered by dragging a handle. A touch-down at or near the left of a row's
 * drag_list_item_image view snapshots the row into a bitmap and floats it in a separate window.
 * Each move slides that overlay, tracks the row under the finger, and scrolls the list when the
 * finger nears the top or bottom. On release the overlay is removed and the start and end adapter
 * positions go to the DragListener, which must move the data itself.
 */
package com.zenrimex.rcs.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenrimex.uc.R;

public class DragListView extends ListView {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView dragImage;
    /**
     * The screen y minus the view y at touch-down, used to turn list coordinates into overlay
     * window coordinates.
     */
    private int rawOffsetY;
    /**
     * The finger's distance below the grabbed row's top, so the overlay keeps the same grab point
     * while it moves.
     */
    private int touchOffsetY;
    /**
     * The adapter position at touch-down, reported to the listener as the from position.
     */
    private int startPosition;
    private int currentPosition;
    /**
     * View y limits above and below which a move scrolls the list.
     */
    private int upScrollBound;
    private int downScrollBound;
    private final int touchSlop;
    private DragListener dragListener;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragCallBack(DragListener listener) {
        dragListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            // pointToPosition gives an adapter position, while getChildAt needs a child index,
            // hence the subtraction of the first visible position below.
            startPosition = currentPosition = pointToPosition(x, y);
            if (currentPosition == AdapterView.INVALID_POSITION) {
                return super.onInterceptTouchEvent(ev);
            }

            final ViewGroup itemView = (ViewGroup) getChildAt(currentPosition - getFirstVisiblePosition());
            touchOffsetY = y - itemView.getTop();
            rawOffsetY = (int) (ev.getRawY() - y);

            View dragger = itemView.findViewById(R.id.drag_list_item_image);

            // The touch counts as a grab if it lies right of a point 20 pixels left of the
            // handle's left edge.
            if (dragger != null
                    && x > dragger.getLeft() - 20) {
                // Example: height 900, touch at y 100, slop 16 gives an up bound of min(84, 300) =
                // 84 and a down bound of max(116, 600) = 600. Scrolling then starts only near the
                // edges, and never at the grab point itself.
                upScrollBound = Math.min(y - touchSlop, getHeight() / 3);
                downScrollBound = Math.max(y + touchSlop, getHeight() * 2 / 3);
                // Dropping the old cache first makes the snapshot show the row as it looks now.
                itemView.destroyDrawingCache();
                itemView.setDrawingCacheEnabled(true);
                Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
                startDrag(bm, y);
            }
            // The down event is not intercepted here. Later events reach onTouchEvent, which runs
            // the drag only while dragImage is set.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no overlay exists or the touch-down missed every row, the list scrolls and clicks
        // as usual.
        if (dragImage == null || currentPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                int touchY = (int) ev.getY();
                stopDrag();
                drop(touchY);
                break;

            case MotionEvent.ACTION_MOVE:
                int touchYm = (int) ev.getY();
                moveDrag(touchYm);
                break;

            case MotionEvent.ACTION_CANCEL:
                // A gesture the system takes away drops nothing, but the overlay goes.
                stopDrag();
                break;
        }
        // Every event during a drag is consumed, so the list neither scrolls nor fires item clicks
        // meanwhile.
        return true;
    }

    public void startDrag(Bitmap bm, int y) {
        // Any earlier overlay is removed first, so at most one overlay window exists.
        stopDrag();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        // Example: the touch is at y 230 and the row top at 200, so touchOffsetY is 30, and with
        // the view at screen y 100, rawOffsetY is 100. Then y = 230 - 30 + 100 = 300, the row's
        // top on screen, measured from the top because gravity is TOP.
        layoutParams.y = y - touchOffsetY + rawOffsetY;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE lets touches pass through the overlay to the list underneath, so this view
        // keeps receiving the gesture.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
        ImageView i = new ImageView(getContext());
        i.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(i, layoutParams);
        dragImage = i;
    }

    public void stopDrag() {
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage = null;
        }
    }

    public void moveDrag(int y) {
        if (dragImage != null) {
            layoutParams.alpha = 0.8f;
            layoutParams.y = y - touchOffsetY + rawOffsetY;
            windowManager.updateViewLayout(dragImage, layoutParams);
        }
        // Only the vertical position matters, so x is 0. A point between or outside rows leaves
        // currentPosition unchanged.
        int itemPosition = pointToPosition(0, y);
        if (itemPosition != AdapterView.INVALID_POSITION) {
            currentPosition = itemPosition;
        }

        // Near the top, the current row is placed 8 pixels lower on each move, which reveals
        // earlier rows. Near the bottom it is placed 8 pixels higher, which reveals later ones.
        int speed = 0;
        if (y < upScrollBound) {
            speed = 8;
        } else if (y > downScrollBound) {
            speed = -8;
        }

        if (speed != 0) {
            // This assumes the current row is among the visible children, since getChildAt needs a
            // child index.
            int top = getChildAt(currentPosition - getFirstVisiblePosition()).getTop() + speed;
            setSelectionFromTop(currentPosition, top);
        }
    }

    public void drop(int y) {
        int tempPosition = pointToPosition(0, y);
        if (tempPosition != INVALID_POSITION) {
            currentPosition = tempPosition;
        }

        // Above the second visible child maps to the first visible item, and below the last
        // visible child maps to the last item.
        if (getChildCount() > 1 && y < getChildAt(1).getTop()) {
            currentPosition = getFirstVisiblePosition();
        } else if (y > getChildAt(getChildCount() - 1).getBottom()) {
            currentPosition = getAdapter().getCount() - 1;
        }

        // The listener is called even when start and end are equal, and it must already be set
        // through setDragCallBack.
        if (currentPosition >= 0 && currentPosition < getAdapter().getCount()) {
            dragListener.onItemMoved(startPosition, currentPosition);
        }
    }

    /**
     * Both arguments are adapter positions: from is the row grabbed at touch-down and to is the
     * row under the drop point.
     */
    public interface DragListener {
        void onItemMoved(int fromPosition, int toPosition);
    }
}
