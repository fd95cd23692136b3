/*
 * Drives camera capture, local preview and remote video rendering for one call session through
 * ZmfVideo and MtcCall. State is kept in two fields across calls: mSessId, set through setSessId,
 * and mCameraId, where 0 selects the front capture source and 1 the back. switchCamera and
 * restartCapture work out capture size and frame rate the same way, either from the call database
 * stepped up through a resource list of resolutions or from the MDM capture parameters, and then
 * stop and restart capture. setPreview and setDisplaySurface attach the selected camera to the
 * session and add renderers, while releasePreview, stopRendering and resetPreview tear them down.
 * applyLocalLayout sizes and places the local view with VideoLayoutHelper.
 */
package com.zenrimex.rcs.call.sdk;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.zenrimex.cmcc.app.lemon.MtcCall;
import com.zenrimex.cmcc.app.lemon.MtcCallDb;
import com.zenrimex.cmcc.app.lemon.MtcMedia;
import com.zenrimex.cmcc.app.lemon.MtcNumber;
import com.zenrimex.cmcc.app.lemon.ST_MTC_RECT;
import com.zenrimex.cmcc.app.zmf.ZmfVideo;
import com.zenrimex.rcs.util.Logger;
import com.zenrimex.uc.R;

public class VideoCallProvider {
    private Context mContext;
    /**
     * Session handle passed to every MtcCall function here; the value -1 makes switchCamera,
     * restartCapture and the non-null branches of setPreview and setDisplaySurface return without
     * touching capture or rendering.
     */
    private int mSessId;
    /**
     * 0 means front camera and 1 back camera, matching the switch cases below; only switchCamera
     * writes it, so resetPreview toggles it through that method while restartCapture, setPreview
     * and setDisplaySurface only read it.
     */
    private int mCameraId;

    public VideoCallProvider(Context context) {
        mContext = context;
    }

    /**
     * Records cameraId even when it is neither 0 nor 1, in which case nothing is stopped or
     * started; for 0 or 1 it stops the opposite camera before starting the requested one at the
     * computed size and rate.
     */
    public void switchCamera(int cameraId) {
        if (mSessId == -1) {
            return;
        }

        mCameraId = cameraId;

        // These remain 0 if no resource entry matches the configured resolution, while the frame
        // rate is still read from the database.
        int captureWidth = 0;
        int captureHeight = 0;
        int captureFramerate = 0;
        // Without MDM, size comes from the call database setting looked up in
        // R.array.call_video_resolution; with MDM, size and frame rate come straight from
        // Mtc_MdmGetCaptureParms.
        if (!MtcCallDb.Mtc_CallDbGetMdmEnable()) {
            MtcNumber w = new MtcNumber();
            MtcNumber h = new MtcNumber();
            MtcCallDb.Mtc_CallDbGetVideoResolution(w, h);
            // Built in the form 640X480, so a resource entry only matches if it uses exactly the
            // same width X height text.
            String resolutionStr = w.getValue() + "X" + h.getValue();
            String[] array = mContext.getResources().getStringArray(R.array.call_video_resolution);
            // use the resolution two steps after the configured one, or the last one
            for (int i = 0; i < array.length; i++) {
                if (resolutionStr.equals(array[i])) {
                    String[] split;
                    // Worked case: with five entries and a match at index 1, index 3 is used; a
                    // match at index 3 or 4 gives i + 2 past the last index 4, so the last entry
                    // is used.
                    if (i + 2 > array.length - 1) {
                        split = array[array.length - 1].split("X");
                    } else {
                        split = array[i + 2].split("X");
                    }
                    // Integer.valueOf throws NumberFormatException if a part is not a plain
                    // integer, and split[1] needs an X in the chosen entry.
                    captureWidth = Integer.valueOf(split[0]);
                    captureHeight = Integer.valueOf(split[1]);
                    break;
                }
            }
            captureFramerate = MtcCallDb.Mtc_CallDbGetVideoFramerate();
        } else {
            MtcNumber pcfW = new MtcNumber();
            MtcNumber pcfH = new MtcNumber();
            MtcNumber pcfFps = new MtcNumber();
            // Fills the three MtcNumber holders in place; their values are read right after.
            MtcMedia.Mtc_MdmGetCaptureParms(pcfW, pcfH, pcfFps);
            captureWidth = pcfW.getValue();
            captureHeight = pcfH.getValue();
            captureFramerate = pcfFps.getValue();
        }

        Logger.log("RcsVideoCallProvider", "captureWidth:" + captureWidth + " captureHeight:" + captureHeight);

        switch (cameraId) {
            case 0:
                // stop back camera
                ZmfVideo.captureStop(ZmfVideo.CaptureBack());
                // start front camera
                ZmfVideo.captureStart(ZmfVideo.CaptureFront(), captureWidth, captureHeight, captureFramerate);
                break;

            case 1:
                // stop front camera
                ZmfVideo.captureStop(ZmfVideo.CaptureFront());
                // start back camera
                ZmfVideo.captureStart(ZmfVideo.CaptureBack(), captureWidth, captureHeight, captureFramerate);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the view's renderers and all capture, flips the camera through switchCamera, which
     * also starts the other camera, then re-attaches the view through setPreview. With mCameraId
     * other than 0 or 1 no switch happens and the same camera is reattached.
     */
    public void resetPreview(SurfaceView localSurfaceView) {
        // remove render
        ZmfVideo.renderRemoveAll(localSurfaceView);
        // capture stop
        ZmfVideo.captureStopAll();
        // change camera
        switch (mCameraId) {
            case 0:
                switchCamera(1);
                break;
            case 1:
                switchCamera(0);
                break;
            default:
                break;
        }
        // attach
        setPreview(localSurfaceView);
    }

    /**
     * Restarts the current camera with freshly read capture settings, using the same size
     * selection as switchCamera; it never changes mCameraId.
     */
    public void restartCapture() {
        if (mSessId == -1) {
            return;
        }

        int captureWidth = 0;
        int captureHeight = 0;
        int captureFramerate = 0;
        if (!MtcCallDb.Mtc_CallDbGetMdmEnable()) {
            MtcNumber w = new MtcNumber();
            MtcNumber h = new MtcNumber();
            MtcCallDb.Mtc_CallDbGetVideoResolution(w, h);
            String resolutionStr = w.getValue() + "X" + h.getValue();
            String[] array = mContext.getResources().getStringArray(R.array.call_video_resolution);
            // use the resolution two steps after the configured one, or the last one
            for (int i = 0; i < array.length; i++) {
                if (resolutionStr.equals(array[i])) {
                    String[] split;
                    if (i + 2 > array.length - 1) {
                        split = array[array.length - 1].split("X");
                    } else {
                        split = array[i + 2].split("X");
                    }
                    captureWidth = Integer.valueOf(split[0]);
                    captureHeight = Integer.valueOf(split[1]);
                    break;
                }
            }
            captureFramerate = MtcCallDb.Mtc_CallDbGetVideoFramerate();
        } else {
            MtcNumber pcfW = new MtcNumber();
            MtcNumber pcfH = new MtcNumber();
            MtcNumber pcfFps = new MtcNumber();
            MtcMedia.Mtc_MdmGetCaptureParms(pcfW, pcfH, pcfFps);
            captureWidth = pcfW.getValue();
            captureHeight = pcfH.getValue();
            captureFramerate = pcfFps.getValue();
        }

        Logger.log("RcsVideoCallProvider", "captureWidth:" + captureWidth + " captureHeight:" + captureHeight);

        switch (mCameraId) {
            case 0:
                // stop front camera
                ZmfVideo.captureStop(ZmfVideo.CaptureFront());
                // start front camera
                ZmfVideo.captureStart(ZmfVideo.CaptureFront(), captureWidth, captureHeight, captureFramerate);
                break;

            case 1:
                // stop back camera
                ZmfVideo.captureStop(ZmfVideo.CaptureBack());
                // start back camera
                ZmfVideo.captureStart(ZmfVideo.CaptureBack(), captureWidth, captureHeight, captureFramerate);
                break;

            default:
                break;
        }
    }

    /**
     * A null view detaches the camera, removes the current camera's renderer and stops all
     * capture, and this runs even when mSessId is -1; a non-null view renders the current camera
     * into it and attaches that camera to the session.
     */
    public void setPreview(SurfaceView localSurfaceView) {
        // Any mCameraId other than 0 is treated as the back camera here, whereas switchCamera does
        // nothing for such values.
        boolean frontCamera = mCameraId == 0;

        if (localSurfaceView == null) {
            // detach
            MtcCall.Mtc_SessCameraDetach(mSessId);
            // remove render
            if (frontCamera) {
                // remove front
                ZmfVideo.renderRemove(null, ZmfVideo.CaptureFront());
            } else {
                // remove back
                ZmfVideo.renderRemove(null, ZmfVideo.CaptureBack());
            }
            //stop all
            ZmfVideo.captureStopAll();
        } else {
            Logger.log("RcsVideoCallProvider", "setPreviewSurfaceView mSessId=" + mSessId);

            if (mSessId == -1) {
                return;
            }

            // add camera
            if (frontCamera) {
                // add front
                ZmfVideo.renderAdd(localSurfaceView, ZmfVideo.CaptureFront(), 0, 0);
                // attach
                MtcCall.Mtc_SessCameraAttach(mSessId, ZmfVideo.CaptureFront());
            } else {
                // add back
                ZmfVideo.renderAdd(localSurfaceView, ZmfVideo.CaptureBack(), 0, 0);
                // attach
                MtcCall.Mtc_SessCameraAttach(mSessId, ZmfVideo.CaptureBack());
            }
        }
    }

    /**
     * Besides detaching and stopping all capture as setPreview(null) does, removes every renderer
     * of the given view and stops its rendering; it does not check mSessId.
     */
    public void releasePreview(SurfaceView localSurfaceView) {
        // detach
        MtcCall.Mtc_SessCameraDetach(mSessId);
        // remove render
        ZmfVideo.renderRemoveAll(localSurfaceView);
        ZmfVideo.renderStop(localSurfaceView);
        // stop all
        ZmfVideo.captureStopAll();
    }

    /**
     * The remote stream's renderer is keyed by the session name from Mtc_SessGetName rather than
     * by a capture source.
     */
    public void setDisplaySurface(SurfaceView remoteSurfaceView) {

        if (remoteSurfaceView == null) {
            // remove render
            Logger.log("RcsVideoCallProvider", "removeRemoteRender");
            ZmfVideo.renderRemove(null, MtcCall.Mtc_SessGetName((mSessId)));
        } else {
            Logger.log("RcsVideoCallProvider", "setDisplaySurfaceView mSessId=" + mSessId);
            if (mSessId == -1) {
                return;
            }

            // attach camera
            boolean frontCamera = mCameraId == 0;
            // Order used below: attach the selected camera, start session video, then render the
            // session's stream into remoteSurfaceView.
            if (frontCamera) {
                // attach front
                MtcCall.Mtc_SessCameraAttach(mSessId, ZmfVideo.CaptureFront());
            } else {
                // attach back
                MtcCall.Mtc_SessCameraAttach(mSessId, ZmfVideo.CaptureBack());
            }
            // start play
            MtcCall.Mtc_SessVideoStart(mSessId);

            // add render
            ZmfVideo.renderAdd(remoteSurfaceView, MtcCall.Mtc_SessGetName(mSessId), 0, -1);
        }
    }

    /**
     * Same teardown as releasePreview without the camera detach, applied to the remote view; it
     * still stops every capture source.
     */
    public void stopRendering(SurfaceView remoteSurfaceView) {
        // remove all render
        ZmfVideo.renderRemoveAll(remoteSurfaceView);
        // render stop
        ZmfVideo.renderStop(remoteSurfaceView);
        // capture stop
        ZmfVideo.captureStopAll();
    }

    /**
     * Changes v only when its width or height differs from the session's local video size; the new
     * rect comes from computeLocalRect over the parent's size and a DragTouchListener is
     * installed. A null v does nothing, but parent must be non-null once sizes differ.
     */
    public void applyLocalLayout(SurfaceView v, View parent) {
        // 如果surfaceView不为null，则进行surface位置调整
        if (v != null) {
            // 得到surface的大小
            MtcNumber localW = new MtcNumber();
            MtcNumber localH = new MtcNumber();
            MtcCall.Mtc_SessGetVideoLocalSize(mSessId, localW, localH);

            // 和当前的view不一致，进行调整
            if (v.getWidth() != localW.getValue() || v.getHeight() != localH.getValue()) {
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();

                // 计算本地窗口的位置和大小
                ST_MTC_RECT localRect = VideoLayoutHelper.computeLocalRect(localW.getValue(),
                        localH.getValue(), parentWidth, parentHeight);
                VideoLayoutHelper.applyRect(v, localRect);
                v.setOnTouchListener(new VideoLayoutHelper.DragTouchListener());
            }
        }
    }

    /**
     * num counts quarter turns, so 1 gives 90 degrees and 3 gives 270.
     */
    public void setRotation(SurfaceView localSurfaceView, int num) {
        ZmfVideo.renderRotate(localSurfaceView, num * 90);
    }

    /**
     * Other methods only skip work for -1, so any other value is used directly as the session
     * handle.
     */
    public void setSessId(int sessId) {
        Logger.log("RcsVideoCallProvider", "setSessId mSessId=" + sessId);
        mSessId = sessId;
    }
}
