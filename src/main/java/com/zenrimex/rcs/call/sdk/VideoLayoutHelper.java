/*
 * Computes a small local-video rectangle inside a parent view, applies it as FrameLayout margins,
 * and provides a touch listener for dragging that view. computeLocalRect yields an ST_MTC_RECT
 * fixed at (10,10), applyRect turns it into layout params, and DragTouchListener later moves the
 * view by rewriting those same margins.
 */
package com.zenrimex.rcs.call.sdk;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrimex.cmcc.app.lemon.ST_MTC_RECT;

/**
 * 视频布局设置工具
 */
public class VideoLayoutHelper {
    /**
     * Area is about 1/24 of the parent with the video's aspect ratio, integer math left to right:
     * pw 720, ph 1280, vw 640, vh 480 gives 921600/24=38400, *480/640=28800, sqrt h=169, then
     * w=640*169/480=225. A non-positive vw or vh yields a 0x0 rect.
     */
    public static ST_MTC_RECT computeLocalRect(int vw, int vh, int pw, int ph) {
        int w = 0;
        int h = 0;
        if (vw > 0 && vh > 0) {
            // 按父窗口面积的1/24并保持视频宽高比计算大小
            h = (int)Math.sqrt(pw * ph / 24 * vh / vw);
            // On this one device model h is rounded to the nearest multiple of 16, remainder 8
            // rounding down: 169 has remainder 9 and becomes 176.
            if (Build.MODEL.equals("GT-I9000")) {
                if (h % 16 <= 8) {
                    h -= h % 16;
                } else {
                    h += 16 - h % 16;
                }
            }
            w = vw * h / vh;
        } 
        ST_MTC_RECT localRect = new ST_MTC_RECT();
        localRect.setIX(10);
        localRect.setIY(10);
        localRect.setIWidth(w);
        localRect.setIHeight(h);
        return localRect;
    }

    /**
     * Replaces the view's layout params outright; the rect's x and y become left and top margins.
     */
    public static void applyRect(View view, ST_MTC_RECT rect) {
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(rect.getIWidth(), rect.getIHeight());
        newParams.leftMargin = rect.getIX();
        newParams.topMargin = rect.getIY();
        view.setLayoutParams(newParams);
    }

    public static int defaultValue = 0;
    /**
     * Offsets persist per listener instance between events; ACTION_MOVE only lays the view out
     * directly, and margins are written on ACTION_UP so the position survives later layout passes.
     */
    public static class DragTouchListener implements View.OnTouchListener {
        int _xDelta = 0;
        int _yDelta = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int action = event.getAction();
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Returning false leaves the event unconsumed when the view does not have FrameLayout
            // params.
            if (!(lp instanceof FrameLayout.LayoutParams)) {
                return false;
            }
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) lp;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Offset between the view's top-left and the finger in screen coordinates, so
                    // the grab point stays under the finger while dragging.
                    _xDelta = lParams.leftMargin - X;
                    _yDelta = lParams.topMargin - Y;
                    break;
                case MotionEvent.ACTION_UP:
                    int layoutL = X + _xDelta;
                    int layoutT = Y + _yDelta;
                    lParams.leftMargin = layoutL;
                    lParams.topMargin = layoutT;
                    view.setLayoutParams(lParams);
                    _xDelta = 0;
                    _yDelta = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = X + _xDelta;
                    int y = Y + _yDelta;
                    view.layout(x, y, x + lParams.width, y + lParams.height);
                    break;
            }
            return true;
        }
    }
}
