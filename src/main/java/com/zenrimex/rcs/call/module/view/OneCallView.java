/*
 * Drives the one-to-one call screen, built from a layout with a normal panel, a video panel, a
 * keypad panel and incoming-call controls. bindViews must run first to fill the public view
 * fields. updateViews then picks the normal or video panel for the call state and re-binds the
 * hold, mute and speaker fields to that panel's buttons, so later toggles and label changes act on
 * the visible copies. The other methods switch the incoming panel and its frame animation, the
 * state chronometer, the keypad, merge mode and recording.
 */
package com.zenrimex.rcs.call.module.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrimex.rcs.call.module.CallLauncher;
import com.zenrimex.rcs.util.Logger;
import com.zenrimex.uc.R;

/**
 * 单路通话
 */
public class OneCallView extends FrameLayout {
	public static final String TAG = OneCallView.class.getSimpleName();

	public View background;
	/**参与通话人信息**/
	public View userInfoView;

	/**两种操作面板**/
	public View normalPanel;
	public View videoPanel;
	/**键盘面板**/
	public View keypadPanel;
	
	/**正常通话模式**/	
	public TextView muteText;
	public TextView speakerText;
	public TextView holdText;
	
	public TextView keypadText; // 数字键盘
	public TextView switchText;// 切换摄像头
	public TextView transferText; // 呼叫转移
	public TextView addCallText; // 邀请通话
	public TextView mergeCallText; // 合并呼叫，仅在Merge中特殊模式下显示
	public TextView recordText; // 录音
	public TextView addVideoText; // 视频会话扩展视频
	public LinearLayout recordLayout;

	public TextView nameText;
	public TextView dtmfText;
	public Chronometer stateChronometer;
	public TextView statusText;
		
	public Button endButton;

	public View operationPanel;
	public View incomingPanel;
	public ImageView incomingThumb;
	public Button voiceAnswerButton;
	public ImageView incomingAnimationView;
	
	public Chronometer recordChronometer;

	/**
	 * Speaker state lives here rather than in a view, so it survives updateViews moving
	 * speakerText to the other panel's button.
	 */
	private boolean speakerOn;

	public FrameAnimator incomingAnimation;
	
	/**
	 * The 20 frames, in order, for the incoming-call FrameAnimator built by setIncomingVisible.
	 */
	public int[] animationFrames = new int[]{
			R.drawable.callin_animation_1,
			R.drawable.callin_animation_2,
			R.drawable.callin_animation_3,
			R.drawable.callin_animation_4,
			R.drawable.callin_animation_5,
			R.drawable.callin_animation_6,
			R.drawable.callin_animation_7,
			R.drawable.callin_animation_8,
			R.drawable.callin_animation_9,
			R.drawable.callin_animation_10,
			R.drawable.callin_animation_11,
			R.drawable.callin_animation_12,
			R.drawable.callin_animation_13,
			R.drawable.callin_animation_14,
			R.drawable.callin_animation_15,
			R.drawable.callin_animation_16,
			R.drawable.callin_animation_17,
			R.drawable.callin_animation_18,
			R.drawable.callin_animation_19,
			R.drawable.callin_animation_20};
	
	public OneCallView(Context context) {
		super(context);
	}

	public OneCallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OneCallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 绑定View
	 */
	public void bindViews() {
		// Hold, mute and speaker are not bound here. They stay null until updateViews runs, so the
		// toggles need updateViews first.
		background = findViewById(R.id.call_bg);

		normalPanel = findViewById(R.id.call_panel_operation);
		videoPanel = findViewById(R.id.call_panel_opration_video);
		keypadPanel = findViewById(R.id.call_panel_keypad);
		keypadText = (TextView) findViewById(R.id.call_keypad);
		switchText = (TextView) findViewById(R.id.call_switch);
		transferText = (TextView) findViewById(R.id.call_transfer);
		addCallText = (TextView) findViewById(R.id.call_addcall);
		mergeCallText = (TextView) findViewById(R.id.call_merge_call);
		recordText = (TextView) findViewById(R.id.call_record);
		addVideoText = (TextView) findViewById(R.id.call_add_video);
		endButton = (Button) findViewById(R.id.call_operation_end);
		operationPanel = findViewById(R.id.call_operation);
		
		incomingPanel = findViewById(R.id.call_incoming);
		incomingThumb = (ImageView) findViewById(R.id.call_incoming_thumb);
		voiceAnswerButton = (Button) findViewById(R.id.call_opration_voice_answer);
		
		userInfoView = findViewById(R.id.call_user);
		nameText = (TextView) findViewById(R.id.call_name);
		dtmfText = (TextView) findViewById(R.id.textview_dtm);
		stateChronometer = (Chronometer) findViewById(R.id.call_state);
		statusText = (TextView) findViewById(R.id.call_status);
		recordLayout = (LinearLayout) findViewById(R.id.call_record_layout);
		recordChronometer = (Chronometer) findViewById(R.id.call_record_length);

		// These CallLauncher flags hide add-call, record and transfer. Of the three, only
		// showBanner is checked again later, in updateMergeState.
		if (!CallLauncher.enabled) {
      addCallText.setVisibility(View.GONE);
    }
		
		if (!CallLauncher.showNotification) {
		  recordText.setVisibility(View.GONE);
		}
		
		if (!CallLauncher.showBanner) {
		  transferText.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新View
	 * 
	 * @param callState
	 * @param video
	 */
	public void updateViews(int callState, boolean video) {
		// Switches between the video and normal panels and points holdText, muteText and
		// speakerText at the copies in the visible panel. Selected or enabled state set on the
		// other panel's copies is not carried over, except mute, which has no other store, and
		// the speaker, which shows speakerOn.
		Logger.log(TAG, " updateViews:" + video);
		// Read before muteText is repointed. On the first call muteText is still null, so mute
		// starts cleared.
		boolean muted = muteText != null && muteText.isSelected();
		if (video) {
			videoPanel.setVisibility(View.VISIBLE);
			normalPanel.setVisibility(View.GONE);
			
			holdText = (TextView) videoPanel.findViewById(R.id.call_hold);
			muteText = (TextView) videoPanel.findViewById(R.id.call_mute);
			speakerText = (TextView) videoPanel.findViewById(R.id.call_speaker);

			nameText.setTextColor(getResources().getColor(android.R.color.white));
			stateChronometer.setTextColor(getResources().getColor(android.R.color.white));
			background.setVisibility(View.INVISIBLE);
			normalPanel.setBackgroundColor(getResources().getColor(R.color.call_video_operation_background));
		} else {
			videoPanel.setVisibility(View.GONE);
			normalPanel.setVisibility(View.VISIBLE);

			holdText = (TextView) normalPanel.findViewById(R.id.call_hold);
			muteText = (TextView) normalPanel.findViewById(R.id.call_mute);
			speakerText = (TextView) normalPanel.findViewById(R.id.call_speaker);
			
			nameText.setTextColor(getResources().getColor(R.color.call_text));
			stateChronometer.setTextColor(getResources().getColor(R.color.call_text));
			background.setVisibility(View.VISIBLE);
			normalPanel.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
		
		// Call states 2 through 8 enable mute, speaker and camera switch, and only 6 also enables
		// hold and the rest. For example, state 3 leaves hold, add-video, keypad, transfer,
		// add-call and record disabled.
		boolean enabled = callState > 1 && callState <= 8;
		boolean hasHold = callState == 6;
		muteText.setEnabled(enabled);
		speakerText.setEnabled(enabled);
		switchText.setEnabled(enabled);
		holdText.setEnabled(hasHold);
		
		addVideoText.setEnabled(hasHold);
		keypadText.setEnabled(hasHold);
		transferText.setEnabled(hasHold);
		addCallText.setEnabled(hasHold);
		recordText.setEnabled(hasHold);

		muteText.setSelected(muted);
		speakerText.setSelected(speakerOn);
	}

	/**
	 * 单通方式切换呼叫转移
	 */
	public void showTransferButton() {
		// Acts on whichever hold button updateViews last bound, turning it into the change button;
		// showHoldButton restores it.
		Drawable top = getResources().getDrawable(R.drawable.call_line_trans_selector);
		holdText.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		holdText.setText(getResources().getString(R.string.change));
	}

	/**
	 * 单通方式切换成保持
	 */
	public void showHoldButton() {
		Drawable top = getResources().getDrawable(R.drawable.call_hold_selector);
		holdText.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		holdText.setText(getResources().getString(R.string.hold));
	}
	
	/**
	 * 设置hold按钮文本
	 * @param text
	 */
	public void setHoldText(String text) {
		holdText.setText(text);
	}

	/**
	 * 重置按钮保持按钮
	 */
	public void resetHoldSelected() {
		holdText.setSelected(false);
	}

	/**
	 * 设置播放动画/货语音接听功能
	 * 
	 * @param voice
	 * @param visible
	 */
	public void setIncomingVisible(boolean voice, boolean visible) {
		if (visible) {
			incomingPanel.setVisibility(View.VISIBLE);
			// Voice mode shows the answer button and hides the thumbnail. Otherwise the thumbnail
			// and the frame animation are shown and the answer button is removed.
			if (voice) {
				voiceAnswerButton.setVisibility(View.VISIBLE);
				incomingThumb.setVisibility(View.INVISIBLE);
			} else {
				// The animation view is looked up only here, so incomingAnimationView is non-null
				// only after a non-voice show. Hiding and stopIncomingAnimation use that as their
				// cue.
				incomingAnimationView = (ImageView) findViewById(R.id.call_incoming_animation);
				voiceAnswerButton.setVisibility(View.GONE);
				incomingThumb.setVisibility(View.VISIBLE);
				incomingAnimationView.setVisibility(View.VISIBLE);
				incomingAnimation = new FrameAnimator(
						incomingAnimationView,
						animationFrames,
						getResources().getInteger(
								R.integer.incoming_call_animation_duration));
			}
			operationPanel.setVisibility(View.GONE);
		} else {
			incomingPanel.setVisibility(View.INVISIBLE);
			// A voice-only show never built the animator, so there is nothing to stop.
			if (incomingAnimationView != null) {
				incomingAnimation.stop();
				incomingAnimation = null;
				incomingAnimationView.setVisibility(View.GONE);
				incomingAnimationView = null;
			}
			operationPanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 停止播放动画
	 */
	public void stopIncomingAnimation() {
		if (incomingAnimationView != null) {
			incomingAnimation.stop();
			incomingAnimation = null;
			incomingAnimationView.setVisibility(View.GONE);
			incomingAnimationView = null;
		}
	}

	/**
	 * 设置状态文本
	 * 
	 * @param text
	 */
	public void setStateText(CharSequence text) {
		// Empty text resumes the chronometer when its base is non-zero. With base 0 it just blanks
		// the text.
		if (TextUtils.isEmpty(text)) {
			if (stateChronometer.getBase() != 0) {
				stateChronometer.start();
			} else {
				stateChronometer.setText("");
			}
		} else {
			// Stopping first keeps the chronometer from overwriting the text on its next tick.
			stateChronometer.stop();
			stateChronometer.setText(text);
		}
	}
	
	/**
	 * 设置状态文本
	 * 
	 * @param text
	 */
	public void setStatusText(CharSequence text) {
		statusText.setText(text);
	}

	/**
	 * 获取状态文本
	 */
	public String getStateText() {
		// Returns whatever the chronometer shows right now, either the state text or the running
		// elapsed time.
		return stateChronometer.getText().toString();
	}

	/**
	 * 设置联系人
	 * 
	 * @param number
	 * @param name
	 */
	public void setDisplayName(String number, String name) {
		// The name wins unless it is null or empty. For example, ("123", "") shows 123.
		String text = !TextUtils.isEmpty(name) ? name : number;
		
		nameText.setText(text);
	}

	/**
	 * 获取联系人
	 * 
	 * @return
	 */
	public String getDisplayName() {
		return nameText.getText().toString();
	}
	
	/**
	 * 设置头像
	 * 
	 * @param photo
	 */
	public void setIncomingThumbBitmap(Bitmap photo) {
	  // A null photo leaves the current thumbnail in place.
	  if (photo != null) {
	    incomingThumb.setImageBitmap(photo);
	  }
	}

	/**
	 * 切换键盘
	 */
	public void toggleKeypad() {
		// If the normal panel is hidden for any reason, including video mode, this shows it rather
		// than the keypad.
		if (normalPanel.getVisibility() == View.VISIBLE) {
			normalPanel.setVisibility(View.GONE);
			keypadPanel.setVisibility(View.VISIBLE);
		} else {
			normalPanel.setVisibility(View.VISIBLE);
			keypadPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换静音
	 */
	public boolean toggleMute() {
		boolean selected = !muteText.isSelected();
		muteText.setSelected(selected);
		return selected;
	}

	/**
	 * 切换扬声器
	 */
	public boolean toggleSpeaker() {
		// The field is flipped first, so the state survives panel switches, and updateViews
		// re-applies it.
		speakerOn = !speakerOn;
		speakerText.setSelected(speakerOn);
		return speakerOn;
	}

	/**
	 * 切换保持
	 */
	public boolean toggleHold() {
		boolean selected = !holdText.isSelected();
		holdText.setSelected(selected);
		return selected;
	}

	/**
	 * 更新合并呼叫状态
	 */
	public void updateMergeState(boolean merge) {
		mergeCallText.setVisibility(merge ? View.VISIBLE : View.GONE);
		addCallText.setVisibility(merge ? View.GONE : View.VISIBLE);
		// Transfer visibility is touched only when showBanner is set; otherwise it stays hidden as
		// bindViews left it.
		if (CallLauncher.showBanner) {
			transferText.setVisibility(!merge ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 启用录音按钮
	 */
	public void startRecording() {
		recordText.setSelected(true);
		recordText.setText(R.string.stop_record);

		recordLayout.setVisibility(View.VISIBLE);
		// The base is set to now, so the record counter starts from zero each time recording
		// starts.
		recordChronometer.setBase(SystemClock.elapsedRealtime());
		recordChronometer.start();
	}

	/**
	 * 关闭录音按钮
	 */
	public void stopRecording() {
		recordText.setSelected(false);
		recordText.setText(R.string.start_record);

		// INVISIBLE rather than GONE keeps the layout's space, so the views around it do not
		// shift.
		recordLayout.setVisibility(View.INVISIBLE);
		recordChronometer.stop();
	}
}
