/*
 * Hosts one Sinch voice or video call, described by a CallResponse parcel that is read from the
 * launching intent. Once the Sinch service connects, it either fetches an incoming call by ID or
 * dials a new one, and it finishes the activity if neither gives a call. After the call permission
 * check passes, it attaches an audio or video CallListener. It then shows an incoming-call
 * fragment or the in-call fragment in frame_container_call. Listener callbacks then drive the
 * ringtone and progress tone, the status text and the call timer on activeFragment, and the end of
 * the call finishes the activity.
 */
package com.garriza.drivilldriver.sinch.call;

import android.media.AudioManager;
import android.view.Window;
import android.view.WindowManager;

import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.video.VideoCallListener;
import com.garriza.app.base.BaseActivity;
import com.garriza.drivilldriver.R;
import com.garriza.drivilldriver.pojo.call.CallResponse;
import com.garriza.drivilldriver.sinch.call.audio.AudioCallFragment;
import com.garriza.drivilldriver.sinch.call.incoming.audio.IncomingAudioCallFragment;
import com.garriza.drivilldriver.sinch.call.incoming.video.IncomingVideoCallFragment;
import com.garriza.drivilldriver.sinch.call.video.VideoCallFragment;
import com.garriza.drivilldriver.sinch.setup.AudioPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SinchCallActivity extends BaseActivity {

    /**
     * Fragment currently shown in frame_container_call. It is null until startFragment runs, and
     * it is replaced by the in-call fragment when an incoming call is accepted.
     */
    private BaseCallFragment activeFragment;
    private CallResponse callResponse;
    /**
     * Created in onServiceConnected, and also created on demand by the start methods, so the tones
     * can play even if those methods run first; the stop methods skip when it is still null.
     */
    private AudioPlayer mAudioPlayer;
    /**
     * The Sinch call this screen controls. It stays null when the lookup or the dial fails, and
     * onServiceConnected then finishes the activity.
     */
    protected Call activeCall;


    @Override
    public int getLayoutId() {
        // requestWindowFeature only takes effect before content is added to the window, so the
        // window setup happens here, where the layout id is requested, rather than in
        // onLayoutCreated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_call;
    }

    @Override
    public void onLayoutCreated() {
        this.callResponse = getIntent().getParcelableExtra("intent_parcel");
    }

    @Override
    protected void onServiceConnected() {
        mAudioPlayer = new AudioPlayer(this);
        // Reads the extra again in case the service connected before onLayoutCreated filled
        // callResponse.
        if (this.callResponse == null) {
            this.callResponse = getIntent().getParcelableExtra("intent_parcel");
        }

        if (this.callResponse != null) {
            // An incoming call already exists in the service and is fetched by its ID; an outgoing
            // call is created by dialNewCall, which sets activeCall itself.
            if (this.callResponse.getIncomingCall()) {
                activeCall = getSinchServiceInterface().getCall(this.callResponse.getCallID());
            } else dialNewCall();

            // A null call, such as an unknown ID or a failed dial, ends the screen instead of
            // showing a call UI with nothing behind it.
            if (activeCall != null) {
                checkPermissionAndProceed();
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    /**
     * Method to start an outgoing call, passing these headers along with it:
     * sinch_caller_name, sinch_caller_type, sinch_caller_profile_image -> details of the caller
     * sinch_location_source_latitude, sinch_location_source_longitude -> source location
     * sinch_location_destination_latitude, sinch_location_destination_longitude -> destination location
     */
    void dialNewCall() {
        // Headers are string key-value pairs sent with the call, so the receiving side has to read
        // these exact keys.
        Map<String, String> map = new HashMap<>();
        map.put("sinch_caller_name", this.callResponse.getCallerName());
        map.put("sinch_caller_type", this.callResponse.getCallerType());
        map.put("sinch_caller_profile_image", this.callResponse.getCallerProfileImage());
        // Location params
        map.put("sinch_location_source_latitude", this.callResponse.getSourceLatitude());
        map.put("sinch_location_source_longitude", this.callResponse.getSourceLongitude());
        map.put("sinch_location_destination_latitude", this.callResponse.getDestinationLatitude());
        map.put("sinch_location_destination_longitude", this.callResponse.getDestinationLongitude());
        // getAudioCall true places a voice-only call; false places a video call to the same
        // receiver ID.
        if (this.callResponse.getAudioCall()) {
            activeCall = getSinchServiceInterface().callUser(this.callResponse.getReceiverID(), map);
        } else {
            activeCall = getSinchServiceInterface().videoCallUser(this.callResponse.getReceiverID(), map);
        }
    }

    /**
     * Ringtone for an incoming call; callAccepted, callRejected and callHangUp stop it.
     */
    void startRingtone() {
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(this);
        }
        mAudioPlayer.playRingtone();
    }

    void stopRingtone() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopRingtone();
        }
    }

    /**
     * Progress tone plays while the other side is ringing (onCallProgressing) and stops when the
     * call is established or hung up.
     */
    void startProgressRingtone() {
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(this);
        }
        mAudioPlayer.playProgressTone();
    }

    void stopProgressRingtone() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopProgressTone();
        }
    }


    /**
     * Method to take action on call accept
     */
    protected void callAccepted() {
        stopRingtone();
        // startCall swaps the incoming fragment for the in-call one before answer(), so the
        // established callback finds the in-call fragment in activeFragment.
        startCall();
        if (activeCall != null) activeCall.answer();
    }

    /**
     * Method to take action on call reject
     */
    protected void callRejected() {
        stopRingtone();
        if (activeCall != null) activeCall.hangup();
        finish();
    }


    @Override
    protected void onServiceDisconnected() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs the same check again, so the call flow goes on through startFragment once
        // askCallPermissions has nothing left to request; other request codes go to the base
        // class.
        if (requestCode == CALL_PERMISSIONS_REQUEST) {
            checkPermissionAndProceed();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Method to take action on call hangup
     */
    protected void callHangUp() {
        stopProgressRingtone();
        stopRingtone();
        // USE_DEFAULT_STREAM_TYPE undoes the STREAM_VOICE_CALL volume binding set in startCall.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        // Shows the final status and stops the timer before the activity finishes.
        if (activeFragment != null) {
            activeFragment.updateCallStatus("Disconnected");
            activeFragment.stopCallTimer();
        }
        // Covers hangups started from this screen; when reached from onCallEnded, the call has
        // already ended.
        if (activeCall != null) {
            activeCall.hangup();
        }
        finish();
    }

    /**
     * Runs on onCallEstablished: the other side picked up, so the progress tone stops and the
     * timer starts.
     */
    private void callAnswered() {
        stopProgressRingtone();
        if (activeFragment != null) {
            activeFragment.updateCallStatus("Connected");
            activeFragment.startCallTimer();
        }
    }

    /**
     * Runs on onCallProgressing: it plays the progress tone and shows "Ringing..." until the call
     * is established or ended.
     */
    private void callConnected() {
        startProgressRingtone();
        if (activeFragment != null) {
            activeFragment.updateCallStatus("Ringing...");
        }
    }

    /**
     * Listener attached to audio calls; the push notification callback does nothing.
     */
    private CallListener sinchActiveCallListener = new CallListener() {

        @Override
        public void onCallProgressing(Call call) {
            callConnected();
        }

        @Override
        public void onCallEstablished(Call call) {
            callAnswered();
        }

        @Override
        public void onCallEnded(Call call) {
            callHangUp();
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> list) {
        }
    };


    /**
     * Listener attached to video calls; it follows the audio listener's flow and adds speaker
     * handling and placement of the video views.
     */
    private VideoCallListener sinchActiveVideoCallListener = new VideoCallListener() {

        @Override
        public void onVideoTrackAdded(Call call) {
            if (activeFragment != null) {
                // Add remote's video stream in fullscreen
                activeFragment.addFullFrame(getSinchServiceInterface().getRemoteView());
                // The local camera preview goes into the smaller frame.
                activeFragment.addSortFrame(getSinchServiceInterface().getLocalView());
            }
        }

        @Override
        public void onVideoTrackPaused(Call call) {

        }

        @Override
        public void onVideoTrackResumed(Call call) {

        }

        @Override
        public void onCallProgressing(Call call) {
            callConnected();
        }

        @Override
        public void onCallEstablished(Call call) {
            callAnswered();
            // Video calls switch to the speaker once connected.
            adjustSpeaker(true);
        }

        @Override
        public void onCallEnded(Call call) {
            callHangUp();
            // finish() does not stop this method, so the speaker is still reset after callHangUp.
            adjustSpeaker(false);
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> list) {
        }
    };

    protected void adjustMic(boolean isMicOn) {
        getSinchServiceInterface().adjustMic(isMicOn);
    }

    protected void adjustSpeaker(boolean isSpeakerOn) {
        getSinchServiceInterface().adjustSpeaker(isSpeakerOn);
    }

    protected void adjustCameraFacing(boolean isFrontCamera){
        getSinchServiceInterface().adjustCameraFacing(isFrontCamera);
    }
    /**
     * true pauses this side's outgoing video and false resumes it; nothing happens when there is
     * no call.
     */
    protected void adjustVideoCam(boolean makeVideoCamOff){
        if (activeCall!=null){
            if (makeVideoCamOff)activeCall.pauseVideo();
            else activeCall.resumeVideo();
        }
    }

    /**
     * startFragment runs only when askCallPermissions returns false; otherwise
     * onRequestPermissionsResult calls back here.
     */
    void checkPermissionAndProceed() {
        // Checking call permissions
        if (!askCallPermissions()) {
            startFragment();
        }
    }

    void startFragment() {

        // Adding listener to active call sinch
        if (this.callResponse.getAudioCall()) {
            activeCall.addCallListener(sinchActiveCallListener);
        } else {
            activeCall.addCallListener(sinchActiveVideoCallListener);
        }

        if (this.callResponse.getIncomingCall()) {
            startIncomingFragment();
        } else {
            startCall();
        }
    }

    /**
     * Needs activeFragment to be set. For video calls it shows the local camera preview in the
     * incoming-call frame; for audio calls it does nothing.
     */
    void initIncomingView() {
        if (!callResponse.getAudioCall()) {
            activeFragment.addIncomingFrame(getSinchServiceInterface().getLocalView());
        }
    }

    /**
     * For video calls, the local preview fills the screen and the small frame is hidden until
     * onVideoTrackAdded moves the preview into it and puts the remote view full frame.
     */
    void initVideoView() {
        if (!callResponse.getAudioCall()) {
            activeFragment.addFullFrame(getSinchServiceInterface().getLocalView());
            activeFragment.sortFrameVisibility(false);
        }
    }

    private void startCall() {
        startCallFragment();
        // Binds the hardware volume keys to the call stream; callHangUp restores the default.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // Outgoing calls start the timer later, in callAnswered; incoming calls reach here only
        // from callAccepted, just before answer(), so the timer starts at once.
        if (this.callResponse.getIncomingCall()) {
            if (activeFragment != null) {
                activeFragment.startCallTimer();
            }
        }

    }

    private void startCallFragment() {

        if (this.callResponse.getAudioCall()) {
            activeFragment = new AudioCallFragment();
        } else {
            activeFragment = new VideoCallFragment();
        }

        activeFragment.setUpCallDetails(this.callResponse);
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved, at the cost of that change not being restored; the tag is the fragment's simple
        // class name.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container_call, activeFragment, activeFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Same swap as startCallFragment, but it shows the accept/reject screen that matches the call
     * type.
     */
    private void startIncomingFragment() {

        if (this.callResponse.getAudioCall()) {
            activeFragment = new IncomingAudioCallFragment();
        } else {
            activeFragment = new IncomingVideoCallFragment();
        }
        activeFragment.setUpCallDetails(this.callResponse);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container_call, activeFragment, activeFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();


    }


}
