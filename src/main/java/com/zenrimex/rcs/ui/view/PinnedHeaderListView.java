/*
 * Draws a header view pinned over the list's top edge, so the current section's header stays in
 * view while rows scroll beneath it. The header is measured and laid out with the list but is
 * never added as a child; dispatchDraw paints it over the rows. On each layout, updatePinnedHeader
 * asks the adapter, which must implement PinnedHeaderAdapter, whether to hide the header, show it
 * at the top or push it up, and lets the adapter fill it for the first visible position.
 */
package com.zenrimex.rcs.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    private View headerView;
    private int headerWidth;
    private int headerHeight;
    /**
     * Set by updatePinnedHeader and read by dispatchDraw. It stays true until the adapter reports
     * the gone state.
     */
    private boolean headerVisible;

    private PinnedHeaderAdapter adapter;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet set) {
        super(context, set);
    }

    public PinnedHeaderListView(Context context, AttributeSet set, int resId) {
        super(context, set, resId);
    }

    /**
     * requestLayout makes onMeasure and onLayout size and place the new header before it is drawn.
     */
    public void setPinnedHeaderView(View view) {
        headerView = view;

        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter set here must implement PinnedHeaderAdapter, or the cast throws.
        // updatePinnedHeader also needs a non-null adapter whenever a header is set.
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            // The header spans from its left padding to its measured width minus its right
            // padding.
            headerWidth = headerView.getMeasuredWidth() - headerView.getPaddingRight();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(headerView.getPaddingLeft(), 0, headerWidth, headerHeight);
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    public void updatePinnedHeader(int position) {
        if (headerView != null) {
            int state = adapter.getPinnedHeaderState(position);
            switch (state) {
                case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                    headerVisible = false;
                    break;

                case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                    // 255 is full opacity.
                    adapter.configurePinnedHeader(headerView, position, 255);
                    if (headerView.getTop() != 0) {
                        headerView.layout(headerView.getPaddingLeft(), 0,
                                headerWidth, headerHeight);
                    }
                    headerVisible = true;
                    break;

                case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                    // With no visible rows this case changes nothing, and headerVisible keeps its
                    // previous value.
                    View firstView = getChildAt(0);
                    if (firstView != null) {
                        int bottom = firstView.getBottom();
                        int itemHeight = headerView.getHeight();
                        int headerTop;
                        int alpha;
                        // Example: with a header 40 high and the first row's bottom at 25,
                        // headerTop is -15 and alpha is 255 * 25 / 40 = 159. The header slides 15
                        // pixels up and fades as the next section reaches the top.
                        if (bottom < itemHeight) {
                            headerTop = bottom - itemHeight;
                            alpha = 255 * (itemHeight + headerTop) / itemHeight;
                        } else {
                            headerTop = 0;
                            alpha = 255;
                        }
                        adapter.configurePinnedHeader(headerView, position, alpha);
                        // The header is laid out again only when its top has moved, which avoids a
                        // layout pass on every call.
                        if (headerView.getTop() != headerTop) {
                            headerView.layout(headerView.getPaddingLeft(), headerTop,
                                    headerWidth, headerHeight + headerTop);
                        }
                        headerVisible = true;
                    }
                    break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after the rows so it sits on top of them, using the list's drawing time.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    /**
     * getPinnedHeaderState returns one of the three constants for a position, and
     * configurePinnedHeader fills the header for that position and applies an alpha from 0 to 255.
     */
    public static interface PinnedHeaderAdapter {

        public static final int PINNED_HEADER_GONE = 0;

        public static final int PINNED_HEADER_VISIBLE = 1;

        public static final int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View headerView, int position, int alpha);
    }
}
