/*
 * Abstract base for call screens shown inside SinchCallActivity. onCreateView inflates the
 * subclass's getLayoutRes layout; onViewCreated stores it as root and then calls setup(). The
 * timer, status text and three frames are protected fields that this class never assigns, and
 * every helper checks them for null first, so a helper called before a subclass sets them has no
 * effect on that view. Ringtone, frame set-up and button actions are forwarded to the host
 * activity, which must be a SinchCallActivity. The frame helpers move a view out of its current
 * parent into one of the FrameLayouts, filling it.
 */
package com.garriza.drivilldriver.sinch.call;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.base.BaseBindFragment;
import com.garriza.drivilldriver.pojo.call.CallResponse;

public abstract class BaseCallFragment extends BaseBindFragment implements View.OnClickListener {
    protected View root;

    /**
     * Set in onAttach from the context the fragment is attached to.
     */
    protected Context contxt;
    /**
     * Set only through setUpCallDetails.
     */
    protected CallResponse callResponse;

    protected Chronometer callTimer;
    protected View incomingFrame;
    protected View sortScreenFrame;
    protected View fullScreenFrame;
    protected TextView callStatus;
    // stores whether the Call Timer is running or stopped
    private Boolean isCallTimerStarted = false;

    /* Toggle button status */
    protected Boolean isMicMute = false;
    protected Boolean isSpeakerOn = false;
    /**
     * Starts true, unlike the other toggles, so the first camera click turns it to false.
     */
    protected Boolean isFrontCameraOn = true;
    protected Boolean isVideoCamMute = false;

    /**
     * Called from onViewCreated after root is set, so a subclass can find its views from root
     * here.
     */
    protected abstract void setup();

    protected abstract void initSession();

    protected abstract int getLayoutRes();

    protected void setUpCallDetails(final CallResponse callResponse) {
        this.callResponse = callResponse;
    }

    /**
     * The flag stops a second call from resetting the base; calling it twice keeps counting from
     * the first call.
     */
    protected void startCallTimer() {
        if (!isCallTimerStarted && callTimer != null) {
            callTimer.setVisibility(View.VISIBLE);
            callTimer.setBase(SystemClock.elapsedRealtime());
            callTimer.start();
            isCallTimerStarted = true;
        }
        // The status text is hidden even when there is no timer view.
        if (callStatus != null)
            callStatus.setVisibility(View.GONE);
    }

    /**
     * Clearing the flag lets the next startCallTimer reset the base, so the displayed time
     * restarts at zero.
     */
    protected void stopCallTimer() {
        if (callTimer != null) {
            callTimer.stop();
            isCallTimerStarted = false;
        }
        if (callStatus != null)
            callStatus.setVisibility(View.VISIBLE);
    }

    protected void startRingtone() {
        getCurrentActivity().startRingtone();
    }

    protected void stopRingtone() {
        getCurrentActivity().stopRingtone();
    }


    protected void updateCallStatus(final String status) {
        if (callStatus != null) {
            callStatus.setText(status);
        }
    }

    /**
     * The host must be a SinchCallActivity, or the cast throws ClassCastException; when the
     * fragment is detached, getActivity returns null.
     */
    public SinchCallActivity getCurrentActivity() {
        return (SinchCallActivity) getActivity();
    }

    protected void initIncomingFrame() {
        getCurrentActivity().initIncomingView();
    }

    protected void initVideoFrame() {
        getCurrentActivity().initVideoView();
    }

    /**
     * A View can have only one parent, so it is removed from its old parent first; addView would
     * otherwise throw IllegalStateException. The frame's existing children are kept.
     */
    protected void addIncomingFrame(final View view) {
        if (incomingFrame != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FrameLayout.LayoutParams layoutParamsRemote = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ((FrameLayout) incomingFrame).addView(view, layoutParamsRemote);
        }
    }

    /**
     * All children are removed first, so the full screen frame holds only the new view.
     */
    protected void addFullFrame(final View view) {
        if (fullScreenFrame != null) {
            ((FrameLayout) fullScreenFrame).removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FrameLayout.LayoutParams layoutParamsRemote = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ((FrameLayout) fullScreenFrame).addView(view, layoutParamsRemote);
        }
    }

    protected void addSortFrame(final View view) {
        if (sortScreenFrame != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FrameLayout.LayoutParams layoutParamsLocal = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ((FrameLayout) sortScreenFrame).addView(view, layoutParamsLocal);
            // Adding a view to the sort frame also makes that frame visible.
            sortFrameVisibility(true);
        }
    }

    /**
     * INVISIBLE hides the frame but keeps its layout space, unlike GONE.
     */
    protected void sortFrameVisibility(boolean isVisible) {
        if (sortScreenFrame != null)
            sortScreenFrame.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.root = view;
        setup();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.contxt = context;
    }


    /**
     * Accept, reject and end go to the same activity calls for both the audio and the video
     * buttons. Each toggle flips its flag, passes the new value to the activity, then sets the
     * button's checked state to the flag. Example: speaker off, one click makes isSpeakerOn true,
     * calls adjustSpeaker(true) and checks the button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reject_call:
                getCurrentActivity().callRejected();
                break;
            case R.id.btn_accept_call:
                getCurrentActivity().callAccepted();
                break;
            case R.id.btn_end_call:
                getCurrentActivity().callHangUp();
                break;
            case R.id.btn_speaker_call:
                isSpeakerOn = !isSpeakerOn;
                getCurrentActivity().adjustSpeaker(isSpeakerOn);
                ((AppCompatToggleButton) view).setChecked(isSpeakerOn);
                break;
            case R.id.btn_camera_call:
                isFrontCameraOn = !isFrontCameraOn;
                getCurrentActivity().adjustCameraFacing(isFrontCameraOn);
                ((AppCompatToggleButton) view).setChecked(isFrontCameraOn);
                break;
            case R.id.btn_mic_call:
                isMicMute = !isMicMute;
                getCurrentActivity().adjustMic(isMicMute);
                ((AppCompatToggleButton) view).setChecked(isMicMute);
                break;
            case R.id.btn_videocam_call:
                isVideoCamMute = !isVideoCamMute;
                getCurrentActivity().adjustVideoCam(isVideoCamMute);
                ((AppCompatToggleButton) view).setChecked(isVideoCamMute);
                break;
            case R.id.btn_reject_video_call:
                getCurrentActivity().callRejected();
                break;
            case R.id.btn_accept_video_call:
                getCurrentActivity().callAccepted();
                break;
            case R.id.btn_end_video_call:
                getCurrentActivity().callHangUp();
                break;
        }
    }
}
