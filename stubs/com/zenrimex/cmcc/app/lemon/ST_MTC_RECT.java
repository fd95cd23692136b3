/*
 * Stand-in for the absent vendor RCS/VoIP SDK: a rectangle.
 */
package com.zenrimex.cmcc.app.lemon;

public class ST_MTC_RECT {
    private int iX;
    private int iY;
    private int iWidth;
    private int iHeight;

    public int getIX() {
        return iX;
    }

    public void setIX(int x) {
        iX = x;
    }

    public int getIY() {
        return iY;
    }

    public void setIY(int y) {
        iY = y;
    }

    public int getIWidth() {
        return iWidth;
    }

    public void setIWidth(int width) {
        iWidth = width;
    }

    public int getIHeight() {
        return iHeight;
    }

    public void setIHeight(int height) {
        iHeight = height;
    }
}
