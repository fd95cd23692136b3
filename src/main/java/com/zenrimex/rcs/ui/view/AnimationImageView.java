/*
 * Keeps the frame animation that XML attributes set as this view's drawable. A drawable of any
 * other type makes the constructor throw a ClassCastException, and no drawable leaves the field
 * null.
 */
package com.zenrimex.rcs.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimationImageView extends ImageView {

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animationDrawable = (AnimationDrawable) getDrawable();
    }

    private AnimationDrawable animationDrawable;


}
