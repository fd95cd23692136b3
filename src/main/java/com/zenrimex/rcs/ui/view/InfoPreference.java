/*
 * Shows a preference row with an info icon whose taps go to a listener that can be set or replaced
 * at any time.
 */
package com.zenrimex.rcs.ui.view;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.zenrimex.uc.R;

public class InfoPreference extends Preference {
    private ImageView infoIcon;
    private View.OnClickListener infoClickListener;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The bound layout must contain a view with id info, or this call throws.
        infoIcon = (ImageView) view.findViewById(R.id.info);
        // Each bind attaches a new handler. The handler reads infoClickListener when tapped, so a
        // listener set after binding still takes effect, and a null one ignores taps.
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoClickListener != null) {
                    infoClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * This can be called before or after binding, and passing null makes icon taps do nothing.
     */
    public void setOnInfoClickListener(View.OnClickListener listener) {
        infoClickListener = listener;
    }

    protected InfoPreference(Context context) {
        super(context);
    }
}
