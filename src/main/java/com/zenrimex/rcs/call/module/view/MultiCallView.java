/*
 * Wraps the multi-party call screen. bindViews caches its child views into public fields. The
 * other methods switch between the incoming and in-call layouts, enable the call buttons, run the
 * elapsed-time chronometer and flip the mute, speaker and hold toggles. Each toggle keeps its
 * on/off state only in its view's selected flag and returns the new value for the caller to act
 * on.
 */
package com.zenrimex.rcs.call.module.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.cmcc.app.lemon.MtcCliDb;
import com.zenrimex.uc.R;

public class MultiCallView extends LinearLayout {

    public LinearLayout operationPanel;
    public Button endButton;
    public GridView gridView;
    public TextView personText;
    public Chronometer statusChronometer;

    public TextView muteText;
    public TextView speakerText;
    public TextView holdText;
    public TextView addCallText;
    public LinearLayout incomingPanel;
    public ImageView selfImage;

    public MultiCallView(Context context) {
        super(context);
    }

    public MultiCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViews() {

        // Must run after the layout's children exist and before the methods below, since they read
        // these fields.
        operationPanel = (LinearLayout) findViewById(R.id.multi_call_panel);
        endButton = (Button) findViewById(R.id.multi_call_end);
        gridView = (GridView) findViewById(R.id.gridview);
        personText = (TextView) findViewById(R.id.person);
        statusChronometer = (Chronometer) findViewById(R.id.status);

        muteText = (TextView) findViewById(R.id.multi_call_mute);
        speakerText = (TextView) findViewById(R.id.multi_call_speaker);
        holdText = (TextView) findViewById(R.id.multi_call_hold);
        addCallText = (TextView) findViewById(R.id.multi_call_addcall);
        incomingPanel = (LinearLayout) findViewById(R.id.call_opration_incoming);
        selfImage = (ImageView) findViewById(R.id.selfImage);
    }

    public void setCallingState(boolean outbound, String phone) {
        // Only the inbound branch touches the incoming panel and the end button; outbound leaves
        // them as they were.
        if (outbound) {
            personText.setText(getUserName());
            addCallText.setVisibility(View.VISIBLE);
        } else {

            addCallText.setVisibility(View.GONE);
            incomingPanel.setVisibility(View.VISIBLE);
            endButton.setVisibility(View.GONE);
            // This text stays on the chronometer until startTimer sets it counting.
            statusChronometer.setText(getResources().getString(R.string.multi_call));
            personText.setText(phone);
        }
    }

    public void showOperationPanel(boolean visible) {
        // Showing the panel reverses the visibility that the inbound branch of setCallingState set
        // up.
        if (visible) {
            operationPanel.setVisibility(View.VISIBLE);
            endButton.setVisibility(View.VISIBLE);
            incomingPanel.setVisibility(View.GONE);
        } else {
            operationPanel.setVisibility(View.GONE);
            endButton.setVisibility(View.GONE);
            incomingPanel.setVisibility(View.VISIBLE);
        }
    }

    public void setPanelEnabled(boolean enabled) {
        // Enables the four controls together and leaves the end button as it is.
        addCallText.setEnabled(enabled);
        holdText.setEnabled(enabled);
        muteText.setEnabled(enabled);
        speakerText.setEnabled(enabled);
    }

    public GridView getGridview() {
        return gridView;
    }

    private String getUserName() {
        return MtcCliDb.Mtc_CliDbGetUserName();
    }

    public void startTimer() {
        // The base is reset to now, so each start counts from 00:00 rather than resuming.
        statusChronometer.setBase(SystemClock.elapsedRealtime());
        statusChronometer.start();
    }

    public void stopTimer() {
        statusChronometer.stop();
    }

    public boolean toggleMute() {
        // The selected flag is the only record of mute; speaker and hold below work the same way.
        boolean selected = !muteText.isSelected();
        muteText.setSelected(selected);
        return selected;
    }

    public boolean toggleSpeaker() {
        boolean selected = !speakerText.isSelected();
        speakerText.setSelected(selected);
        return selected;
    }

    public boolean toggleHold() {
        boolean hold = !holdText.isSelected();
        holdText.setSelected(hold);
        return hold;
    }
}
