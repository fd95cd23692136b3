package com.zenrimex.rcs.call.module.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line TextView that shrinks its font to fit its width, down to half the size it was
 * created with.
 */
public class FontFitTextView extends TextView {

    private Paint paint;
    private float maxTextSize;
    private float minTextSize;

    public FontFitTextView(Context context) {
        super(context);
        initPaint(context);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    /**
     * Sets up the measuring paint and the bounds of the text size.
     * 
     * @param context
     */
    private void initPaint(Context context) {
        paint = new Paint();
        // The starting size becomes the upper bound. Fitting never makes the text larger than
        // this.
        maxTextSize = getPaint().getTextSize();
        setSingleLine(true);
        paint.set(this.getPaint());
        // the text may shrink down to half of its original size
        minTextSize = (int) (maxTextSize / 2);
    }

    /**
     * Resize the font so the specified text fits in the text box assuming the
     * text box is the specified width.
     */
    private void fitTextToWidth(String text, int widthInPixels) {
        if (widthInPixels > 0) {
            int leftPadding = getPaddingLeft();
            int rightPadding = getPaddingRight();
            int availableWidthPixels = widthInPixels - leftPadding
                    - rightPadding;

            float trySize = maxTextSize;
            float low = minTextSize;
            float high = maxTextSize;

            // Trial sizes go on this copy of the view's paint, so the shown text is untouched
            // until the end.
            paint.set(this.getPaint());

            // If even the minimum is too wide, low never moves and the text stays at the minimum
            // size.
            while ((high - low) > 0.5f) {
                trySize = (high + low) / 2;
                paint.setTextSize(trySize);
                // A width equal to the available space counts as too big.
                if (paint.measureText(text) >= availableWidthPixels) {
                    high = trySize; // too big
                } else {
                    low = trySize; // too small
                }
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, low); // use low value
                                                               // to be sure it
                                                               // fits
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // get the actual available width
        int widthPixels = MeasureSpec.getSize(widthMeasureSpec);
        // This height was measured before the size change. The new size applies on the next layout
        // pass.
        int heightPixels = getMeasuredHeight();

        // resize the font
        fitTextToWidth(this.getText().toString(), widthPixels);

        // The width taken is always the full spec size, even for wrap_content.
        this.setMeasuredDimension(widthPixels, heightPixels);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before,
            final int after) {
        // getWidth is 0 before the first layout. Text set that early is fitted later, in
        // onMeasure.
        fitTextToWidth(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitTextToWidth(this.getText().toString(), w);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }
}
