/*
 * Cycles an ImageView's background through a list of drawable resources at a fixed delay. A
 * Handler reposts one Runnable after each frame until stop() is called.
 */
package com.zenrimex.rcs.call.module.view;

import android.os.Handler;
import android.widget.ImageView;

public class FrameAnimator {

	private int frameIndex = 0;

	private int[] frames;

	private int frameDelay;

	private ImageView imageView;

	private Handler handler = new Handler();

	private boolean stopped;

	public FrameAnimator(ImageView imageView, int[] frames, int frameDelay) {
		this.imageView = imageView;
		this.frames = frames;
		this.frameDelay = frameDelay;
		scheduleFrame(frameIndex);
	}

	private void scheduleFrame(int index) {
		handler.postDelayed(frameRunnable, frameDelay);
	}

	private Runnable frameRunnable = new Runnable() {

		@Override
		public void run() {
			// Once stopped, the runnable returns without reposting, so the loop ends after at most
			// one more delay.
			if (!stopped) {
				imageView.setBackgroundResource(frames[frameIndex]);
				scheduleFrame(frameIndex);

				if (frameIndex == frames.length - 1) {
					frameIndex = 0;
				} else {
					frameIndex++;
				}
			}
		}
	};

	public void stop() {
		stopped = true;
	}
}
